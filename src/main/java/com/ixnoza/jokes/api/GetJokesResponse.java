package com.ixnoza.jokes.api;

import com.ixnoza.jokes.model.Joke;

import java.util.List;

/**
 * Answer of the GetJokesNew call: {"result": ..., "jokes": [...]}.
 */
public class GetJokesResponse {
    private List<Joke> jokes;

    public List<Joke> getJokes() {
        return jokes;
    }
}
