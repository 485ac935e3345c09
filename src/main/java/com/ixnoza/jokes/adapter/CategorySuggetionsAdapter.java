/*
 * Shows category chips in a list, highlights one selected chip, and on a tap tells the home
 * fragment to load jokes for that category. The selected index lives in selected_position and is
 * read by onBindViewHolder, so a tap updates it and asks for both the old and new rows to be
 * redrawn. An asterisk in a category title marks it as new. Rows slide in from the left the first
 * time they appear further down than any row shown before.
 */
package com.ixnoza.jokes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnoza.jokes.R;
import com.ixnoza.jokes.fragment.HomeFragment;
import com.ixnoza.jokes.model.Category;

import java.util.ArrayList;

public class CategorySuggetionsAdapter extends RecyclerView.Adapter<CategorySuggetionsAdapter.MyViewHolder> {

    private Context context;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate too.
     */
    private int lastPosition = -1;
    private ArrayList<Category> categoryList;
    /**
     * Starts at 0, so the first category is highlighted before any tap.
     */
    int selected_position = 0;
    private HomeFragment homeFragment;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtCatTitle;
        public RelativeLayout cardView;
        public ImageView imgNew;

        public MyViewHolder(View view) {
            super(view);
            txtCatTitle = view.findViewById(R.id.txtCatTitle);
            cardView = view.findViewById(R.id.cardView);
            imgNew = view.findViewById(R.id.imgNew);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Ignores taps while the row has no adapter position, as during a removal or
                    // pending layout, so categoryList is never indexed with NO_POSITION.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {

                //Updating old as well as new positions
                notifyItemChanged(selected_position);
                selected_position = getAdapterPosition();
                notifyItemChanged(selected_position);

                    // homeFragment must be non-null here; it receives the category id of the newly
                    // selected row.
                    homeFragment.callJokesCursorAdapter(categoryList.get(selected_position).getCatId());



                    }
                }
            });
        }
    }

    public CategorySuggetionsAdapter(Context context, ArrayList<Category> categoryList, HomeFragment homeFragment) {
        this.categoryList = categoryList;
        this.context = context;
        this.homeFragment = homeFragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_suggetion_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Category category = categoryList.get(position);
        // Every asterisk is removed from the shown text; for "Puns*" the chip reads "Puns" and, by
        // the check below, shows the new badge.
        holder.txtCatTitle.setText(category.getCatTitle().replace("*",""));
            // Both branches set visibility because rows are recycled; without the else, a badge
            // from an earlier category would stay on the reused row.
            if(category.getCatTitle().contains("*")){
                holder.imgNew.setVisibility(View.VISIBLE);
            }else{
                holder.imgNew.setVisibility(View.GONE);
            }
             // For the same reason each bound row gets one of the two backgrounds, so only the row
             // at selected_position is blue.
             if(selected_position == position) {
                holder.txtCatTitle.setBackgroundResource(R.drawable.blue_capsul_shape);
            } else {
                holder.txtCatTitle.setBackgroundResource(R.drawable.yellow_capsul_shape);
            }
        setAnimation(holder.itemView, position);
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Example: binding positions 0, 1, 2 animates each; scrolling back and rebinding 1 does
        // not, since 1 is not above lastPosition 2.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

}
