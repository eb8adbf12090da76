/*
 * Callback contract for reporting a delete click on a view at an integer position.
 */
package com.torsatec.avgeek.util.listener;

import android.view.View;

public interface OnDeleteClickListener {
    void onDeleteClick(View view, int position);
}
