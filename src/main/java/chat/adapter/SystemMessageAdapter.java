/*
 * Binds a system row that shows a message's date, spelled out in the conversation's locale, with a
 * top margin of 18dp after spacing or 2dp otherwise.
 */
package chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.time.TimeUtils;
import app.model.ChatItem;
import app.model.SystemMessage;

import com.helpshift.R;
import com.helpshift.util.ThemeUtils;

import java.util.Date;
import java.util.Locale;

public class SystemMessageAdapter extends BaseMessageAdapter {

    public class SystemMessageViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public SystemMessageViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.system_message);
        }
    }

    public SystemMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_system_layout, parent, false);
        return new SystemMessageViewHolder(v);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ChatItem message) {
        SystemMessageViewHolder viewHolder = (SystemMessageViewHolder) holder;
        SystemMessage systemMessage = (SystemMessage) message;

        RecyclerView.LayoutParams lps =
                (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();

        // Both branches set the margin, so a recycled row never keeps the other row's value.
        if (systemMessage.topSpacing) {
            lps.topMargin = (int) ThemeUtils.dpToPx(context, 18);
        } else {
            lps.topMargin = (int) ThemeUtils.dpToPx(context, 2);
        }

        viewHolder.itemView.setLayoutParams(lps);

        TextView dateTextView = viewHolder.textView;
        // The locale is read on every bind, so a locale change shows up the next time the row
        // binds.
        Locale locale = systemMessage.conversation.localeProvider.getLocale();
        // Full weekday and month names; dd pads the day to two digits, so the fifth shows as 05.
        String dateFormatString = "EEEE, MMMM dd, yyyy";
        // The timestamp is taken as milliseconds since the epoch, as the Date constructor expects.
        Date messageDate = new Date(systemMessage.timestamp);
        dateTextView.setText(TimeUtils.getDateFormat(dateFormatString, locale).format(messageDate));
    }
}
