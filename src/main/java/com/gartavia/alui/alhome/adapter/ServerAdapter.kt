/*
 * Adapter that shows servers as single TextView rows, each with the server's country and a
 * background colour chosen by its isConnected flag. Callers replace the list with clear followed
 * by addItems, and learn of taps through OnItemClickListener together with the row's position.
 */
package com.gartavia.alui.alhome.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.gartavia.alcore.OnItemClickListener
import com.gartavia.uae.R
import com.gartavia.uae.model.Server

/** The server list: a row shows the server's country, coloured by whether it is connected. */
class ServerAdapter : RecyclerView.Adapter<ServerAdapter.ViewHolder>() {

    private val items = ArrayList<Server>()
    private var onItemClickListener: OnItemClickListener? = null

    class ViewHolder(val countryTextView: TextView) : RecyclerView.ViewHolder(countryTextView)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    /**
     * This is the live backing list, not a copy; after changing an item's isConnected, the adapter
     * must be notified before the row is recoloured.
     */
    fun getItems(): List<Server> = items

    fun getItem(position: Int): Server = items[position]

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * This appends to the list; call clear first to replace it.
     */
    fun addItems(list: List<Server>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_server, parent, false)
        // The root view of item_server must be a TextView, because the holder wraps it directly.
        val holder = ViewHolder(view as TextView)
        // The position is read when the row is tapped, not when it is created, so it follows moved
        // rows; it can be RecyclerView.NO_POSITION.
        view.setOnClickListener { onItemClickListener?.onItemClick(holder.adapterPosition, it) }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val server = items[position]
        holder.countryTextView.text = server.country
        // Both colours are set explicitly because a recycled row keeps whatever colour it was last
        // given.
        val colour = if (server.isConnected) R.color.server_connected else R.color.server_not_connected
        holder.countryTextView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, colour))
    }
}
