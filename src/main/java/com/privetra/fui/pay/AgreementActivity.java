/*
 * Shows the agreement screen, rendering the HTML text from a string resource and today's date in
 * dotted form.
 */
package com.privetra.fui.pay;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.privetra.fui.R;
import com.privetra.fui.base.SlideActivity;
import com.privetra.fui.pay.history.TimeUtils;

public class AgreementActivity extends SlideActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agreement);
        showAgreement();
    }

    private void showAgreement() {
        TextView agreement = this.findViewById(R.id.agreement_content);
        // fromHtml turns the resource's markup into styled text, so the tags render instead of
        // appearing literally.
        agreement.setText(Html.fromHtml(getString(R.string.agreement_content)));

        TextView timeTV = this.findViewById(R.id.agreement_time);
        timeTV.setText(TimeUtils.formatTodayDotted());
    }
}
