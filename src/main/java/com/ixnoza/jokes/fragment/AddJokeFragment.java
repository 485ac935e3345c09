/*
 * Provides a panel where a signed-in user writes a joke, picks a category and posts it to the
 * server. onCreateView wires the views, shows the user's avatar and name, and fills the category
 * spinner from a cached category response. The send button checks the text and the network, builds
 * a JSON body from the stored user id, the selected category id and the text, and posts it through
 * the app's shared Volley queue. The request is tagged with this fragment. On success the text is
 * cleared, a "joke_refresh" broadcast carries the category id, and a confirmation dialog opens.
 * The host activity must implement OnFragmentInteractionListener, which onAttach enforces; the
 * close button reports through it.
 */
package com.ixnoza.jokes.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.facebook.Profile;
import com.ixnoza.jokes.App;
import com.ixnoza.jokes.R;
import com.ixnoza.jokes.api.AppUrls;
import com.ixnoza.jokes.model.UserData;
import com.ixnoza.jokes.utils.AndroidHelper;
import com.ixnoza.jokes.utils.ApplicationPreferences;
import com.ixnoza.jokes.utils.JsonObjectRequestWithHeader;
import com.ixnoza.jokes.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddJokeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private EditText edtJoke;
    private FloatingActionButton fabSend;
    private String mParam1;
    private String mParam2;
    private ImageView imgClose;
    /**
     * These two lists run in parallel: index i of list holds the title shown at spinner position
     * i, and index i of idList holds that category's id. offlineCategoryApiCall fills and clears
     * them together so the indexes stay aligned.
     */
    private ArrayList<String> list , idList;
    private OnFragmentInteractionListener mListener;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private Spinner mCatSpinner;
    private CircleImageView profile_image;
    private TextView txtUname;
    private View view;
    /**
     * Stays null until the spinner reports a selection, which needs at least one category.
     * Android's JSONObject.put drops a key whose value is null, so in that case the body goes out
     * without "catId".
     */
    private String catid;
    private ProgressDialog progressDialog;

    /**
     * The arguments go into the fragment's Bundle so they survive recreation; onCreate reads them
     * back.
     */
    public static AddJokeFragment newInstance(String param1, String param2) {
        AddJokeFragment fragment = new AddJokeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_add_joke, container, false);
        mCatSpinner = view.findViewById(R.id.spinnerCat);
        list = new ArrayList<>();
        idList = new ArrayList<>();
        imgClose = (ImageView)view.findViewById(R.id.imgClose);
        fabSend = (FloatingActionButton)view.findViewById(R.id.fabSend);
        txtUname = (TextView)view.findViewById(R.id.txtUname);
        profile_image = (CircleImageView)view.findViewById(R.id.profile_image);
        edtJoke = (EditText)view.findViewById(R.id.edtJoke);
        // Clears any draft first, so the text does not come back if the host shows this fragment
        // again.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtJoke.setText("");
                onButtonPressed();
            }
        });
        // Loading, failed and empty-URI avatars all fall back to the default user picture. Loaded
        // images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnFail(
                R.mipmap.ic_user_dp).showStubImage(R.mipmap.ic_user_dp)
                .showImageForEmptyUri(R.mipmap.ic_user_dp).cacheInMemory(true)
                .cacheOnDisc(true).build();
        // The shared loader must be configured before setuser calls displayImage just below.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        setuser();
        fabSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected here. Whitespace-only text passes this check and
                // is trimmed later, when the body is built.
                if (edtJoke.getText().toString().equalsIgnoreCase("")) {
                    AndroidHelper.showToast(getActivity(), getString(R.string.write_here));
                } else {
                    if (Util.isNetworkAvailable(getActivity())) {
                        createJsonobjectForApiCallJoke();
                    } else {
                        AndroidHelper.showToast(getActivity(), getString(R.string.no_internet_available));
                    }
                }
            }
        });
        mCatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is a valid idList index because the adapter shows list, which was
                // filled in the same order as idList.
                catid = idList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Called after the selection listener is set, so the first automatic selection on a
        // non-empty list fills catid.
        offlineCategoryApiCall();
        return view;
    }


    private void offlineCategoryApiCall() {
        try {
            // The cached response is a JSON string. Bad JSON or a missing key throws
            // JSONException, which is caught below and leaves the spinner without an adapter.
            JSONObject response = new JSONObject(new Util(getActivity()).getCategoryResponse());

            // Both lists are cleared together so they stay parallel.
            if (list.size()!=0){
                list.clear();
                idList.clear();
            }

            // The adapter wraps list itself, so titles added in the loop below are what the
            // spinner shows.
            final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // When "result" is false, an empty adapter is still set and catid stays null.
            if (response.getBoolean("result")) {
                for (int i = 0; i < response.getJSONArray("categories").length(); i++) {
                    JSONObject categoryJson = response.getJSONArray("categories").getJSONObject(i);
                    list.add((categoryJson.getString("catTitle")));
                    idList.add((categoryJson.getString("catId")));
                }

            }
            mCatSpinner.setAdapter(dataAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public void onButtonPressed() {
        if (mListener != null) {
            mListener.onFragmentInteraction();
        }
    }

    /**
     * Loads the 200x200 Facebook profile picture and shows the stored name only when both a stored
     * user and a current Facebook profile exist. A stored user without a profile leaves both views
     * as the layout made them. No stored user shows the default avatar.
     */
    public void setuser() {
        UserData userData = ApplicationPreferences.get().getUserDetails();
        if (userData != null) {
            Profile profile = Profile.getCurrentProfile();
            if (profile != null) {
                Log.e("photourl", profile.getProfilePictureUri(200, 200).toString());
                imageLoader.displayImage(profile.getProfilePictureUri(200, 200).toString(), profile_image, options, null);
                txtUname.setText(userData.getName());
            }
        } else {
            profile_image.setImageResource(R.mipmap.ic_user_dp);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, so onButtonPressed never needs to handle a host of the wrong
        // type.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // An answer that arrives after the panel has closed has no screen left to show it on.
        App.getRequestQueue(getActivity()).cancelAll(this);
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction();
    }

    /**
     * Does nothing when no user is stored, so no progress dialog appears. Otherwise it shows the
     * dialog first; the response or error listener in addJokeApiCallJoke dismisses it.
     */
    public void createJsonobjectForApiCallJoke() {
        try {
            UserData userData = ApplicationPreferences.get().getUserDetails();
            if (userData != null) {
                progressDialog = new ProgressDialog(getActivity());
                // Back can hide the dialog, but that does not cancel the request already queued.
                progressDialog.setCancelable(true);
                progressDialog.setTitle(getString(R.string.wait));
                progressDialog.show();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", userData.getId());
                jsonObject.put("catId", catid);
                // The joke is trimmed before it is sent, for example "  hi  " becomes "hi".
                jsonObject.put("joke", edtJoke.getText().toString().trim());
                Log.v("JsonObject", jsonObject.toString());
                addJokeApiCallJoke(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Posts the body with the app's header-adding request. The tag set below is what lets
     * onDetach's cancelAll(this) drop the request.
     */
    public void addJokeApiCallJoke(JSONObject js) {
        RequestQueue queue = App.getRequestQueue(getActivity());
        JsonObjectRequestWithHeader jsonObjReq = new JsonObjectRequestWithHeader(Request.Method.POST,
                AppUrls.ADDJOKE(), js,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed before the result is read, so it closes whether
                        // the server accepts the joke or not.
                        progressDialog.dismiss();
                        Log.v("Response0", response.toString());
                        try {
                            Util.hideKeyboard(getActivity());
                            // A true "result" clears the draft and tells broadcast receivers which
                            // category changed. A false one shows the server's own "response"
                            // message.
                            if (response.getBoolean("result")) {
                                edtJoke.setText("");
                                getActivity().sendBroadcast(new Intent("joke_refresh").putExtra("cat_id",catid));
                                showDialog();
                            } else {
                                AndroidHelper.showToast(getActivity(), response.getString("response"));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Response", "Error: " + error.getMessage());
                // A network or server error is only logged. The draft is kept so the user can
                // press send again.
                progressDialog.dismiss();
            }
        });
        // Volley's DefaultRetryPolicy grows the timeout by the backoff multiplier on each retry.
        // With the default one retry and multiplier 1.0, the first attempt waits 10000 ms and the
        // retry waits 10000 + 10000 × 1.0 = 20000 ms.
        int socketTimeout = 10000;// 10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        jsonObjReq.setTag(this);
        queue.add(jsonObjReq);
    }

    /**
     * Shows a title-less confirmation dialog with the success message. The OK button or back
     * dismisses it.
     */
    public void showDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.upload_success_dialog);
        dialog.setCancelable(true);
        Button btnOk = dialog.findViewById(R.id.btnOk);
        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        txtMessage.setText(getString(R.string.ad_joke_success));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
