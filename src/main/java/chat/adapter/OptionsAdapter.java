/*
 * Binds an options message in three parts: an optional header, the options laid out as
 * right-aligned pill rows that wrap once a row is wider than a share of the screen, and an
 * optional skip pill. Every option and the skip pill get an OptionClickListener. That listener
 * fades and collapses the whole options view, and when the animation ends it hands the chosen
 * option or the skip to the conversation view model through the presenter. Holders are kept out of
 * RecyclerView's recycle pool, and bindMessage never makes a collapsed options view visible again.
 */
package chat.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.TextAndViewUtils;
import com.helpshift.R;
import com.helpshift.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

import animations.CollapseAnimation;
import app.model.ChatItem;
import app.model.OptionsMessage;
import app.ui.ChatPresenter;
import app.conversation2.ConversationController;
import device.DeviceInfo;
import input.OptionSet;

/*
 * Renders a chat bubble with options. Clicking on any option hides then chat bubble and other UI
 * elements related to selectable options.
 */
public class OptionsAdapter extends BaseAdminMessageAdapter {

    public OptionsAdapter(final Context context) {
        super(context);
    }

    @Override
    public void bindMessage(final RecyclerView.ViewHolder holder, final ChatItem message) {
        final OptionsViewHolder viewHolder = (OptionsViewHolder) holder;
        final OptionsMessage optionsMessage = (OptionsMessage) message;

        // Reset holder from previous bindings.
        viewHolder.optionsContainer.removeAllViews();

        // render header if present
        if (!TextAndViewUtils.isBlank(optionsMessage.payload.headerText)) {
            viewHolder.headerText.setVisibility(View.VISIBLE);
            viewHolder.headerText.setText(optionsMessage.payload.headerText);
        } else {
            viewHolder.headerText.setVisibility(View.GONE);
        }

        // Listener when any option is clicked
        final View.OnClickListener optionClickListener = new OptionClickListener(
                viewHolder,
                listener,
                optionsMessage,
                false
        );

        // Render options similar to Flow-Layout. Like Flexbox in web.
        final double tabletMaxWidthRatio = 0.6000000000000001;
        final double phoneMaxWidthRatio = 0.8;
        // A row may take 60% of the screen width on a tablet and 80% on a phone.
        final double maxWidthRatio = DeviceInfo.isTablet(context) ? tabletMaxWidthRatio : phoneMaxWidthRatio;
        int rowMarginDp = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin_medium);

        final Context ctx = context;
        final LinearLayout layout = viewHolder.optionsContainer;
        final int optionLayoutResId = R.layout.hs__msg_user_selectable_option;
        final int optionTextViewResId = R.id.selectable_option_text;
        final int optionBackgroundResId = R.drawable.hs__pill;
        final int optionBorderColor = R.attr.hs__selectableOptionColor;
        List<OptionSet.Option> options = optionsMessage.payload.options;
        List<LinearLayout> optionRowsList = new ArrayList<>();

        // Each row has maxWidth of bubble minus margin
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Row width is the screen share minus the margin scaled by density. For example, with
        // widthPixels 1080 on a phone, rowMarginDp 16 and density 2, it is 864 - 32 = 832 pixels.
        int rowMaxWidth = (int) (maxWidthRatio * (double) dm.widthPixels) - (int) (rowMarginDp * dm.density);
        int numOptions = options.size();
        // i indexes options across both loops; it advances only when an option is placed, or when
        // an option alone overflows its row.
        int i = 0;
        // Each outer pass builds one right-aligned row, and the inner loop fills it until it
        // overflows or the options run out.
        while (i < numOptions) {
            LinearLayout row = new LinearLayout(ctx);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            row.setGravity(Gravity.END);

            while (true) {
                View optionView = LayoutInflater.from(ctx).inflate(optionLayoutResId, null, false);
                TextView textView = (TextView) optionView.findViewById(optionTextViewResId);

                // Padding is read before setTintedBackground and reapplied after, so the option keeps its
                // layout padding whatever that call does to it.
                int leftPadding = textView.getPaddingLeft();
                int topPadding = textView.getPaddingTop();
                int rightPadding = textView.getPaddingRight();
                int bottomPadding = textView.getPaddingBottom();

                ThemeUtils.setTintedBackground(ctx, textView, optionBackgroundResId, optionBorderColor);
                textView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

                // Capping the text width lets a long option wrap inside the row width rather than
                // grow past it.
                textView.setMaxWidth(rowMaxWidth);

                OptionSet.Option option = options.get(i);
                // The option is stored on the view as its tag; the click listener reads it back
                // once the collapse ends.
                textView.setTag(option);
                textView.setText(option.text);

                textView.setOnClickListener(optionClickListener);
                row.addView(optionView);

                // Measuring with 0, 0 means unspecified width and height, so the row reports the
                // natural width of all its options side by side.
                row.measure(0, 0);
                // Example with a max of 832 and options 400, 300 and 300 wide: the first row holds
                // 400 and 300. The third option overflows at 1000 and is removed without advancing
                // i, so the next pass puts it alone in a second row.
                if (row.getMeasuredWidth() > rowMaxWidth) {
                    if (row.getChildCount() == 1) {
                        // A single option wider than the row keeps a row of its own
                        i += 1;
                    } else {
                        // Remove latest view
                        row.removeView(optionView);
                    }

                    // Collect current row and allow iterator to continue from the failing option.
                    optionRowsList.add(row);
                    break;
                }

                // Add to list if its the last row
                if (i == numOptions - 1) {
                    // The last option that fits closes its row here, before i moves past the end.
                    optionRowsList.add(row);
                }

                i++;

                // We are processing last option and we dont need to check it against the next one
                if (i >= numOptions) {
                    break;
                }
            }
        }

        // Rows go into the container only after all of them are built; the container was emptied
        // at the start of this bind.
        for (LinearLayout row : optionRowsList) {
            layout.addView(row);
        }

        // render skip button if necessary
        if (optionsMessage.payload.required || TextAndViewUtils.isBlank(optionsMessage.payload.skipLabel)) {
            // Skip is shown only when the payload is not required and skipLabel is not blank.
            viewHolder.skipText.setVisibility(View.GONE);
        } else {
            // Same padding read-and-restore as for the options, this time around setTintedBackground with the
            // small pill.
            int leftPadding = viewHolder.skipText.getPaddingLeft();
            int topPadding = viewHolder.skipText.getPaddingTop();
            int rightPadding = viewHolder.skipText.getPaddingRight();
            int bottomPadding = viewHolder.skipText.getPaddingBottom();

            ThemeUtils.setTintedBackground(
                    context,
                    viewHolder.skipText,
                    R.drawable.hs__pill_small,
                    R.attr.hs__selectableOptionColor
            );
            viewHolder.skipText.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            viewHolder.skipText.setText(optionsMessage.payload.skipLabel);
            viewHolder.skipText.setVisibility(View.VISIBLE);

            // A second listener marks the skip with isSkip true; every option shares the one built
            // earlier, with false.
            OptionClickListener skipClickListener = new OptionClickListener(
                    viewHolder,
                    listener,
                    optionsMessage,
                    true
            );
            viewHolder.skipText.setOnClickListener(skipClickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(final ViewGroup viewGroup){
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View v = inflater.inflate(
                R.layout.hs__msg_user_selectable_options_container,
                viewGroup,
                false
        );
        RecyclerView.ViewHolder vh = new OptionsViewHolder(v);
        vh.setIsRecyclable(false);
        return vh;
    }

    public final class OptionsViewHolder extends RecyclerView.ViewHolder {

        public final LinearLayout optionsView;
        public final LinearLayout optionsContainer;
        public final TextView headerText;
        public final TextView skipText;

        public OptionsViewHolder(final View v) {
            super(v);
            optionsView = (LinearLayout) v.findViewById(R.id.options_message_view);
            optionsContainer = (LinearLayout) v.findViewById(R.id.selectable_options_container);
            headerText = (TextView) v.findViewById(R.id.options_header);
            skipText = (TextView) v.findViewById(R.id.selectable_option_skip);
        }
    }

    /**
     * Handles taps on the option pills and the skip pill; isSkip tells the view model which kind
     * was tapped.
     */
    public final class OptionClickListener implements View.OnClickListener {

        public final OptionsViewHolder holder;
        public final ChatActionListener listener;
        public final OptionsMessage message;
        public final boolean isSkip;

        public OptionClickListener(
                final OptionsViewHolder holder,
                final ChatActionListener listener,
                final OptionsMessage message,
                final boolean skip
        ) {
            this.holder = holder;
            this.listener = listener;
            this.message = message;
            this.isSkip = skip;
        }

        @Override
        public void onClick(final View v) {
            final TextView textView = (TextView) v;

            // The fade and the collapse both run for 250 ms in one set and keep their end state,
            // so the options view stays faded and collapsed afterwards.
            final int transitionTime = 250;
            CollapseAnimation animation = new CollapseAnimation(holder.optionsView);
            animation.setDuration(transitionTime);
            animation.setFillAfter(true);

            Animation a = new AlphaAnimation(1f, 0f);
            a.setDuration(transitionTime);
            a.setFillAfter(true);

            // Passing true makes the set's interpolator apply to both animations.
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(a);
            set.addAnimation(animation);

            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {

                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    // Hides the options view once it has collapsed, then reports the choice.
                    holder.optionsView.setVisibility(View.GONE);
                    if (listener != null) {
                        final OptionSet.Option option = (OptionSet.Option) textView.getTag();
                        // The choice reaches the view model through the listener cast to
                        // ChatPresenter, then through its conversationCallback cast to
                        // ConversationController. If either is null, the tap is dropped after the
                        // animation.
                        ConversationCallback callback = ((ChatPresenter) listener).conversationCallback;
                        if (callback != null) {
                            ((ConversationController) callback).viewModel.onOptionSelected(message, option, isSkip);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {

                }
            });

            // The set runs on the holder's optionsView, not on the tapped pill.
            holder.optionsView.startAnimation(set);
        }
    }
}
