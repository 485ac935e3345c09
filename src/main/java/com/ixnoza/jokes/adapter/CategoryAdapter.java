package com.ixnoza.jokes.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnoza.jokes.R;
import com.ixnoza.jokes.activity.JokeListActivity;
import com.ixnoza.jokes.model.Category;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Category cards with title and icon. Tapping a card opens that category's jokes.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<Category> categoryList;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtCatTitle;
        public ImageView imgCat;
        public CardView cardView;

        public MyViewHolder(View view) {
            super(view);
            txtCatTitle = view.findViewById(R.id.txtCatTitle);
            imgCat = view.findViewById(R.id.imgCat);
            cardView = view.findViewById(R.id.cardView);
        }
    }

    public CategoryAdapter(Context context, ArrayList<Category> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.error)
                .showImageForEmptyUri(R.drawable.error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Category category = categoryList.get(position);
        holder.txtCatTitle.setText(category.getCatTitle().replace("*", ""));
        imageLoader.displayImage(category.getCatIconUrl(), holder.imgCat, options, null);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, JokeListActivity.class);
                intent.putExtra(JokeListActivity.CAT_ID, category.getCatId());
                intent.putExtra(JokeListActivity.CAT_TITLE, category.getCatTitle().replace("*", ""));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }
}
