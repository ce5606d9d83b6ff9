package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Map;

/**
 * Stand-in for the customer-service chat SDK's conversation screen, which is not served: there is no
 * chat service, so it only shows the client info it was given, one "key: value" line each.
 */
public class MQConversationActivity extends Activity {
    public static final String EXTRA_CLIENT_INFO = "clientInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        Map<?, ?> info = (Map<?, ?>) getIntent().getSerializableExtra(EXTRA_CLIENT_INFO);
        if (info != null) {
            for (Map.Entry<?, ?> entry : info.entrySet()) {
                TextView line = new TextView(this);
                line.setText(entry.getKey() + ": " + entry.getValue());
                content.addView(line);
            }
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        setContentView(scroll);
    }
}
