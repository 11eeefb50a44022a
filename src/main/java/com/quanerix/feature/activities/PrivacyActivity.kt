/*
 * Shows the privacy screen, logs that it was opened, and closes itself when imageView2 is tapped,
 * returning to the previous screen.
 */
package com.quanerix.feature.activities

import android.os.Bundle
import android.widget.ImageView
import com.quanerix.R
import com.quanerix.base.BaseActivity
import com.quanerix.common.constants.BaseConstants

class PrivacyActivity:BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        BaseConstants.logEvent("PrivacyActivity",this)
        findViewById<ImageView>(R.id.imageView2).setOnClickListener {
            finish()
        }
    }
}
