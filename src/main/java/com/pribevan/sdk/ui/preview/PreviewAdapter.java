/*
 * Feeds a RecyclerView with one card per walkthrough step followed by a single feedback card.
 * Positions below steps.size() use the default view type 0 and show the step's screenshot in a
 * PreviewLayout, with the target element's rectangle, a step counter and texts. The last position
 * uses type 2 and wires thumbs-up and thumbs-down buttons that log a PROBLEM_SOLVED event and swap
 * in a thank-you message. The context captured when holders are created is reused when logging.
 */
package com.pribevan.sdk.ui.preview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevan.sdk.PribevanSDK;
import com.pribevan.sdk.R;
import com.pribevan.sdk.image.ImageLoader;
import com.pribevan.sdk.image.ImageFetcher;
import com.pribevan.sdk.models.Screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewAdapter extends RecyclerView.Adapter implements ImageLoader.ImageLoadListener {
  /**
   * Replaced by the constructor's list; the reference is kept, not copied.
   */
  private List<HelpPreviewFragment.StepItem> steps = new ArrayList<HelpPreviewFragment.StepItem>();
  private ImageFetcher imageFetcher;
  private HelpPreviewFragment fragment;
  /**
   * Set when a holder is created, which always happens before any bind, so click handlers have it.
   */
  private Context context;

  @Override
  public void onImageLoaded(boolean loaded) {
  }

  public PreviewAdapter(HelpPreviewFragment fragment, List<HelpPreviewFragment.StepItem> items) {
    this.fragment = fragment;
    steps = items;
  }

  static class PreviewViewHolder extends RecyclerView.ViewHolder{
    private PreviewLayout previewLayout;
    private TextView thumbsUpView;
    private TextView thumbsDownView;
    private TextView thankYouView;
    private LinearLayout feedbackLayout;

    /**
     * Only the views for this holder's type are looked up; the others stay null, so a holder must
     * be bound only at a position of the same type.
     */
    PreviewViewHolder(View itemView,int viewType) {
      super(itemView);
      if(viewType ==2){
        thumbsUpView = (TextView)itemView.findViewById(R.id.thumbs_up);
        thumbsDownView = (TextView)itemView.findViewById(R.id.thumbs_down);
        thankYouView = (TextView)itemView.findViewById(R.id.txt_thankyou_for_feedBack);
        feedbackLayout = (LinearLayout)itemView.findViewById(R.id.feedback_layout);
      }else {
        previewLayout = (PreviewLayout) itemView.findViewById(R.id.img_static_WT_layout);
      }

    }
  }

  public PreviewViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    View itemView;
    context = parent.getContext();
    if(viewType == 2){
        itemView = LayoutInflater.from(context).inflate(R.layout.feeback_layout, parent, false);
    }else {
      itemView = LayoutInflater.from(context).inflate(R.layout.item_preview_card, parent, false);
    }
    return new PreviewViewHolder(itemView,viewType);
  }

  private void logAnswer(PreviewViewHolder holder,String answer){
    Map<String,String> properties = new HashMap<>();
    properties.put("response",answer);
    PribevanSDK.getInstance().getEventLogger().logEvent(context, properties,"PROBLEM_SOLVED");
    // INVISIBLE rather than GONE keeps the card's height when the buttons are replaced by the
    // thank-you text.
    holder.thankYouView.setVisibility(View.VISIBLE);
    holder.feedbackLayout.setVisibility(View.INVISIBLE);
  }

  public void bindItem(final PreviewViewHolder holder, int position) {
    // The position one past the last step is the feedback card.
    if(position == steps.size()){
      holder.thumbsUpView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          logAnswer(holder,"YES");
        }
      });
      holder.thumbsDownView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          logAnswer(holder,"NO");
        }
      });
    }else {

      HelpPreviewFragment.StepItem obj = steps.get(position);
      // The element's bounds are in screenshot pixel coordinates; PreviewLayout scales them to the
      // displayed size.
      Screen.ScreenElement ele = obj.stepScreen.paths.get(obj.stepId);
      String imageId = obj.stepScreen.imageId;
      String localImgPath = PribevanSDK.getInstance().getAssetManager().getImagePath(imageId);
      imageFetcher = fragment.getImageFetcher();
      imageFetcher.loadImage(localImgPath,holder.previewLayout.getImageView());

      // Counter is one-based: position 0 of 3 steps gives "1 / 3".
      String txtStep =  (position+1)+" / "+steps.size();
      Rect rect = new Rect(ele.left, ele.top, ele.right, ele.bottom);
      holder.previewLayout.showPreview(localImgPath,rect,txtStep,obj.stepTitle,obj.stepDescription);
    }
  }

  @Override
  public int getItemCount() {
    // One extra item for the feedback card, so an empty step list still shows feedback.
    return steps.size()+1;
  }

  @Override
  public int getItemViewType(int position) {
    if(position == steps.size()){
      return 2;
    }
    return super.getItemViewType(position);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
    // Every holder comes from inflateViewHolder, so the cast matches.
    bindItem((PreviewViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }
}
