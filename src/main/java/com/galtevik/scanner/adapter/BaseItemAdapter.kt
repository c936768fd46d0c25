package com.galtevik.scanner.adapter

import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView adapter of items of type T, on the app's ViewHolder. */
abstract class BaseItemAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>()
