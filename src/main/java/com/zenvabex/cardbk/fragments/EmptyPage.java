/*
 * Shows an empty state whose add icon opens BookAddActivity for a result, passing the icon's
 * centre and radii so the new screen can grow out of it with a circular reveal.
 */
package com.zenvabex.cardbk.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zenvabex.cardbk.R;
import com.zenvabex.cardbk.views.BookAddActivity;

public class EmptyPage extends Fragment {

    public EmptyPage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.empty_layout, container, false);
        ImageView addImage = view.findViewById(R.id.empty_add);
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), BookAddActivity.class);
                // getX and getY are relative to the parent, so the centre is in the parent's
                // coordinates; for example, a 48x48 icon at (100, 40) gives (124, 64) and a start
                // radius of 24.
                int x = (int) addImage.getX() + addImage.getWidth() / 2;
                int y = (int) addImage.getY() + addImage.getHeight() / 2;
                intent.putExtra("x", x);
                intent.putExtra("y", y);
                intent.putExtra("startRadius", addImage.getWidth() / 2);
                intent.putExtra("endRadius", ((View)addImage.getParent()).getHeight());
                // Request code 1; the result comes back to this fragment.
                startActivityForResult(intent, 1);
            }
        });

        return view;
    }

}
