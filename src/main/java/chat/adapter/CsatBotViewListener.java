package chat.adapter;

import app.csat.CsatInfo;
import app.model.CsatMessage;

import com.helpshift.support.widget.AdminCSATBotView;

public class CsatBotViewListener implements AdminCSATBotView.b_2 {
    public final AdminCsatAdapter owner;
    public final AdminCsatAdapter.CsatViewHolder option;
    public final CsatInfo message;
    public final CsatMessage csatMessage;

    public CsatBotViewListener(AdminCsatAdapter owner, AdminCsatAdapter.CsatViewHolder option, CsatInfo message, CsatMessage csatMessage) {
        this.owner = owner;
        this.option = option;
        this.message = message;
        this.csatMessage = csatMessage;
    }
}
