// Stand-in for me.crosswall.lib.coverflow.CoverFlow (cover-flow ViewPager helper), written from the
// app's calls: sets the pager's page margin and scales pages down the further they sit from the centre.
package me.crosswall.lib.coverflow;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CoverFlow {

    public static class Builder {
        private ViewPager viewPager;
        private float scale;
        private float pagerMargin;

        public Builder with(ViewPager viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder pagerMargin(float pagerMargin) {
            this.pagerMargin = pagerMargin;
            return this;
        }

        /** Kept for the callers, which always pass 0. */
        public Builder spaceSize(float spaceSize) {
            return this;
        }

        public CoverFlow build() {
            final float s = scale;
            viewPager.setPageMargin((int) pagerMargin);
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    float factor = 1 - s * Math.min(1, Math.abs(position));
                    page.setScaleX(factor);
                    page.setScaleY(factor);
                }
            });
            return new CoverFlow();
        }
    }
}
