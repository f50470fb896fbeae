// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls:
// the chart description; this stand-in never draws one, the app only switches it off.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
