/*
 * Binds a list of partner records to grid cells. Each cell's logo is loaded by Picasso from a
 * bundled drawable picked by the record's id, and a tap logs an event and opens the record's url
 * in a web screen. Rows are inflated from one item layout and bound by position, so list order is
 * display order.
 */
package com.quanerix.feature.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.quanerix.R
import com.quanerix.common.constants.BaseConstants
import com.quanerix.feature.activities.WebviewActivity
import com.quanerix.model.MedPartnerDataModel

/**
 * Shows one tappable logo per partner; a tap opens that partner's url in WebviewActivity, passed
 * as the "webUrl" extra.
 */
class MedPartnerAdapter(
    var context: Context,
    var list: List<MedPartnerDataModel>
) :
    RecyclerView.Adapter<MedPartnerViewHolder>() {

    /**
     * Built once from the constructor's context and reused for every view holder, so all rows
     * inflate with that context.
     */
    private val layoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MedPartnerViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself. Passing parent
        // still lets the layout's own size params apply.
        val view = layoutInflater.inflate(R.layout.layout_med_partner_single_item, parent, false)
        return MedPartnerViewHolder(view)
    }

    /**
     * This reads list on every call. After list is reassigned, the adapter must be told with
     * notifyDataSetChanged, as the dashboard test does.
     */
    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: MedPartnerViewHolder, position: Int) {
        val rowData = list[position]
        // Null-safe calls skip both the logo and the click handling if the inflated layout has no
        // view with that id.
        holder.imageviewPartnerLogo?.let { Picasso.get().load(getResourceById(rowData.id)).into(it) }
        // The listener captures rowData from this bind, so a recycled holder gets a fresh listener
        // for its new row.
        holder.imageviewPartnerLogo?.setOnClickListener {
            // The tap is logged under the partner name before the web page opens.
            BaseConstants.logEvent(rowData.name, context)
            context.startActivity(Intent(context, WebviewActivity::class.java).putExtra("webUrl", rowData.url))
        }
        System.gc()
    }


    // Maps a partner id to its bundled logo; unknown ids fall back to the default logo.
    private fun getResourceById(id: Int): Int {
        // Ids 1 to 15 each have their own logo; 0, negative ids and anything above 15 all get the
        // fallback.
        return when (id) {
            1 -> R.drawable.medlife_logo
            2 -> R.drawable.onemg_logo
            3 -> R.drawable.jiva_logo
            4 -> R.drawable.mfine_logo
            5 -> R.drawable.sastasundar_logo
            6 -> R.drawable.netmeds_logo
            7 -> R.drawable.zoylo_logo
            8 -> R.drawable.medplus_logo
            9 -> R.drawable.practo_logo
            10 -> R.drawable.medibuddy_logo
            11 -> R.drawable.hch_logo
            12 -> R.drawable.medlife_express_logo
            13 -> R.drawable.himalaya_logo
            14 -> R.drawable.lyberate_logo
            15 -> R.drawable.patanjali_logo
            else -> R.drawable.medonway_logo
        }
    }
}
