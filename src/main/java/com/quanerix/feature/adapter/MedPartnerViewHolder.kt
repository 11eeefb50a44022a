/*
 * Holds the partner logo image and its card container for one list row, looked up once by id when
 * the holder is created so binding code can reuse them.
 */
package com.quanerix.feature.adapter

import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.quanerix.R

class MedPartnerViewHolder(itemview : View) : RecyclerView.ViewHolder(itemview) {
    val imageviewPartnerLogo = itemview.findViewById<ImageView>(R.id.imageviewPartnerLogo)
    val cardPartnerLogo = itemview.findViewById<CardView>(R.id.cardPartnerLogo)
}
