/*
 * Binds each CardModel to an inflated std_card_inner layout, putting the model's image in its
 * image view and its title in its name text view. Reused views are rebound in place and returned
 * unchanged, so CardStackAdapter keeps them in their wrapper.
 */
package com.syvazo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvazo.Resources;
import com.syvazo.model.CardModel;

public final class StandardCardAdapter extends CardStackAdapter {
    public StandardCardAdapter(Context context) {
        super(context);
    }

    @Override
    public View createCardView(int position, CardModel model, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            // Inflating with the parent but attachToRoot false applies the parent's layout params
            // while leaving the adding of the view to CardStackAdapter.
            convertView = inflater.inflate(Resources.LayoutRes.std_card_inner, parent, false);

            assert convertView != null;
        }

        ((ImageView) convertView.findViewById(Resources.IdRes.image)).setImageDrawable(model.getImage());
        ((TextView) convertView.findViewById(Resources.IdRes.txt_name_age)).setText(model.getTitle());
        // Returning the same instance that was passed in prevents the base adapter from removing
        // and re-adding the view.
        return convertView;
    }
}
