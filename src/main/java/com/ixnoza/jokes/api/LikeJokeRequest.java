/*
 * Empty request type; it declares no fields or methods.
 */
package com.ixnoza.jokes.api;

public class LikeJokeRequest {
}
