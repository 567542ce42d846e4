/*
 * Caches the title and description views of one permission row, which DetailAdapter fills when its
 * viewType is not 0.
 */
package app.adapters

import android.view.View
import android.widget.TextView

import com.belvalix.R

import androidx.recyclerview.widget.RecyclerView

class PermissionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.permission_title)
    val description: TextView = view.findViewById(R.id.permission_description)
}
