/*
 * Shows a list of advertised apps as cards, each with a name, a rating text and a local image, and
 * opens the app's link when a card is tapped. The adapter keeps the list reference it is given
 * rather than a copy, so later changes to that list need a notify call before they show.
 */
package com.ixnoza.jokes.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnoza.jokes.R;
import com.ixnoza.jokes.model.AppAds;
import com.ixnoza.jokes.view.SquareImageView;

import java.util.List;

public class AppAdsAdapter extends RecyclerView.Adapter<AppAdsAdapter.MyViewHolder> {

    private Context context;
    private List<AppAds> appAdsList;

    /**
     * Looks up the four child views once per inflated row, so binding does not search the layout
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtAppName, txtRate;
        public SquareImageView imgApp;
        public CardView card;
        public MyViewHolder(View view) {
            super(view);
            txtAppName = view.findViewById(R.id.txtAppName);
            txtRate = view.findViewById(R.id.txtRate);
            imgApp = view.findViewById(R.id.imgApp);
            card = view.findViewById(R.id.card);
        }
    }

    public AppAdsAdapter(Context context, List<AppAds> appAdsList) {
    this.appAdsList = appAdsList;
        this.context = context;
    }

    @Override
    public AppAdsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_ad_item, parent, false);

        return new AppAdsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The item is captured as final so the click listener opens the link of the ad bound at
        // this time; a rebind of the row sets a new listener.
        final AppAds ads = appAdsList.get(position);
        holder.txtAppName.setText(ads.getAppname());
        holder.txtRate.setText(ads.getRating());
        // getImgid is used as a drawable resource id, so the images come from the app's bundled
        // resources rather than from URLs.
        holder.imgApp.setImageResource(ads.getImgid());
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is parsed as a URI and handed to whichever app handles ACTION_VIEW for
                // it.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads.getApplink())));

            }
        });

    }

    @Override
    public int getItemCount() {
        return appAdsList.size();
    }
}
