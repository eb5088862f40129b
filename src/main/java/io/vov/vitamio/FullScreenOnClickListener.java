/*
 * Declares two callbacks, each handed an ImageView by whichever code invokes them.
 */
package io.vov.vitamio;

import android.widget.ImageView;

public interface FullScreenOnClickListener {
    public void OnFullScreenOnClick(ImageView imageView);
    public void onGetFullScreenImg(ImageView imageView);
}
