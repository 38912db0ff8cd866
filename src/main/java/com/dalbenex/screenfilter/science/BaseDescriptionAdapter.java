/*
 * Lists an article as a title row followed by one row per chapter, with the chapter count read
 * from string resources. Each row's DescriptionCardInfo type becomes its view type through the
 * enum ordinal. onCreateViewHolder maps that type back to a TitleCard or ChapterCard, and
 * onBindViewHolder hands the row's data to the card's bind. Attach and detach events switch the
 * card's visible state.
 */
package com.dalbenex.screenfilter.science;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalbenex.screenfilter.Utils.ResourceService;
import com.dalbenex.screenfilter.apiservice.Article;
import com.dalbenex.screenfilter.componenets.AbstractCard;
import com.dalbenex.screenfilter.science.card.ChapterCard;
import com.dalbenex.screenfilter.science.card.TitleCard;

import java.util.ArrayList;
import java.util.List;

public class BaseDescriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DescriptionCardInfo> data = new ArrayList<>();
    private Context context;

    public BaseDescriptionAdapter(Context context,Article article,String articleName) {
        this.context = context;

        // Title card first, then one card per chapter
        data.add(new DescriptionCardInfo(DescriptionCardInfo.Type.TITLE,articleName));

        // The key is lowercased before lookup; for example, articleName "Light" reads
        // science_article_light_chapter_count, and the value must parse as an integer or
        // Integer.valueOf throws.
        String countKey = "science_article_" + articleName + "_chapter_count";
        int count = Integer.valueOf(ResourceService.getInstance().getString(countKey.toLowerCase()));
        for (int i = 0; i < count ; i++) {
            // Chapter data is articleName plus "_chapter_" and the index, not lowercased, for
            // example "Light_chapter_0".
            data.add(new DescriptionCardInfo(DescriptionCardInfo.Type.CHAPTER, articleName + "_chapter_" + i));
        }


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        DescriptionCardInfo cardInfo = data.get(position);

        return cardInfo.getType().ordinal();
    }

    public String getTitle(int adapterPosition) {
        DescriptionCardInfo cardInfo = data.get(adapterPosition);

        // Returns the chapter key for chapter rows and null for the title row.
        return DescriptionCardInfo.Type.CHAPTER == cardInfo.getType()? (String)cardInfo.getData() : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (DescriptionCardInfo.Type.TITLE.ordinal() == viewType) {
            return new TitleCard(context, parent);
        } else if(DescriptionCardInfo.Type.CHAPTER.ordinal() == viewType){
            return new ChapterCard(context,parent);
        }else{
            return new ChapterCard(context,parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast assumes that both TitleCard and ChapterCard extend AbstractCard.
        AbstractCard card = (AbstractCard) viewHolder;
        card.bind(data.get(position).getData());
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ((AbstractCard) holder).setVisibleState(true);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ((AbstractCard) holder).setVisibleState(false);
    }
}
