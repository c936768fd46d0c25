/*
 * Builds the tab strip as a horizontal scroll view holding one LinearLayout, whose children are
 * the tabs' FrameLayout cells. The strip's own dispatchDraw paints the indicator after the cells,
 * so the line lies on top of them. Every selection goes through selectTab, which updates the
 * selected states, scrolls the cell toward the centre and notifies the single listener. Selections
 * come from a tap on a cell, Tab.select, addTab picking the first tab, or the pager listener.
 * Layout settings are reapplied to every existing cell when they change, and each tab keeps the
 * index it was added at.
 */
package com.galtevik.scanner.compat.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.viewpager.widget.ViewPager;
import java.util.ArrayList;

/**
 * Material-style tab strip: one cell per tab (the tab's custom view, else its icon over its text),
 * the selected cell marked by an indicator line under it. Tabs share the width when fill width is
 * on (the default), else each takes its own width and the strip scrolls. A ViewPager keeps it in
 * step through {@link TabLayoutOnPageChangeListener}.
 */
public class TabLayout extends HorizontalScrollView {

  /**
   * Receives selection changes; choosing the tab that is already selected calls only
   * onTabReselected.
   */
  public interface OnTabSelectedListener {
    void onTabSelected(Tab tab);

    void onTabUnselected(Tab tab);

    void onTabReselected(Tab tab);
  }

  /** Selects the tab of the page that the pager shows. */
  public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
    private final TabLayout tabLayout;

    public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
      this.tabLayout = tabLayout;
    }

    /**
     * Scroll progress is ignored, so the indicator jumps once a page is selected instead of
     * following the swipe.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
      Tab tab = tabLayout.getTabAt(position);
      // An index with no tab is ignored. A tab that is already selected is skipped, so a pager
      // change never fires onTabReselected.
      if (tab != null && tabLayout.getSelectedTabPosition() != position) {
        tab.select();
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
  }

  /**
   * A tab's data plus its cell view; every setter that changes what is shown rebuilds the cell's
   * content.
   */
  public static class Tab {
    private final TabLayout parent;
    private final FrameLayout view;
    private Object tag;
    private View customView;
    private Drawable icon;
    private CharSequence text;
    /**
     * -1 until addTab gives the tab its index.
     */
    private int position = -1;

    Tab(TabLayout parent) {
      this.parent = parent;
      view = new FrameLayout(parent.getContext());
      // A tap on the cell selects the tab through selectTab, the same path as any other selection.
      view.setOnClickListener(v -> select());
      // Fills the cell with an empty text view, so the tab has content before any text or icon is
      // set.
      update();
    }

    public Object getTag() {
      return tag;
    }

    /**
     * Free-form data for the caller; nothing in the layout reads it.
     */
    public Tab setTag(Object tag) {
      this.tag = tag;
      return this;
    }

    public View getCustomView() {
      return customView;
    }

    public Tab setCustomView(View customView) {
      this.customView = customView;
      update();
      return this;
    }

    public Drawable getIcon() {
      return icon;
    }

    public Tab setIcon(Drawable icon) {
      this.icon = icon;
      update();
      return this;
    }

    /**
     * Resolved through AppCompatResources, so vector drawables also load on older platforms.
     */
    public Tab setIcon(int resId) {
      return setIcon(AppCompatResources.getDrawable(parent.getContext(), resId));
    }

    public CharSequence getText() {
      return text;
    }

    public Tab setText(CharSequence text) {
      this.text = text;
      update();
      return this;
    }

    public Tab setText(int resId) {
      return setText(parent.getResources().getText(resId));
    }

    /**
     * Set on the cell view itself, so the description survives update removing the cell's
     * children.
     */
    public Tab setContentDescription(int resId) {
      view.setContentDescription(parent.getResources().getText(resId));
      return this;
    }

    public int getPosition() {
      return position;
    }

    public boolean isSelected() {
      return parent.selectedTab == this;
    }

    public void select() {
      parent.selectTab(this);
    }

    /**
     * Rebuilds the cell from scratch. A custom view wins over text and icon; otherwise a new
     * centred text view shows the text with the icon above it.
     */
    private void update() {
      view.removeAllViews();
      View content = customView;
      if (content == null) {
        TextView textView = new TextView(parent.getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        content = textView;
      } else if (content.getParent() instanceof ViewGroup) {
        ((ViewGroup) content.getParent()).removeView(content);
      }
      // A view can have only one parent, which is why a custom view is first taken from any
      // earlier parent; it then fills the cell.
      view.addView(content, new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }
  }

  /**
   * Tabs in the order they were added; a tab's position is its index in this list.
   */
  private final ArrayList<Tab> tabs = new ArrayList<>();
  private final LinearLayout strip;
  /**
   * Black until setSelectedTabIndicatorColor is called.
   */
  private final Paint indicatorPaint = new Paint();
  private Tab selectedTab;
  private OnTabSelectedListener listener;
  private int indicatorWidth;
  /**
   * Starts at 2 dp, converted to pixels in the constructor.
   */
  private int indicatorHeight;
  private boolean fillWidth = true;
  /**
   * Both paddings start at 0 px.
   */
  private int tabPaddingHorizontal;
  private int tabPaddingVertical;

  public TabLayout(Context context) {
    this(context, null);
  }

  public TabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setHorizontalScrollBarEnabled(false);
    // Lets the strip stretch to the full width when the tabs are narrower than the view, which
    // equal-width tabs rely on.
    setFillViewport(true);
    // Draws the indicator after its children, so the line paints over the cells.
    strip = new LinearLayout(context) {
      @Override
      protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawIndicator(canvas);
      }
    };
    addView(strip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // 2 dp converted to pixels and rounded: a density of 3.0 gives 6 px.
    indicatorHeight = Math.round(2 * getResources().getDisplayMetrics().density);
    indicatorPaint.setColor(Color.BLACK);
  }

  public void setOnTabSelectedListener(OnTabSelectedListener listener) {
    this.listener = listener;
  }

  public Tab newTab() {
    return new Tab(this);
  }

  /** Adds the tab at the end; the first tab added is selected. */
  public void addTab(Tab tab) {
    // Assigned before the tab joins the list, so it equals the tab's index; the first tab gets 0.
    tab.position = tabs.size();
    tabs.add(tab);
    // Layout params are set before the cell joins the strip, so it is measured with the current
    // fill-width setting.
    applyTabLayout(tab);
    strip.addView(tab.view);
    // A listener set after the first addTab misses that first onTabSelected.
    if (selectedTab == null) {
      selectTab(tab);
    }
  }

  public int getTabCount() {
    return tabs.size();
  }

  public Tab getTabAt(int index) {
    // Out-of-range indexes return null instead of throwing.
    return index < 0 || index >= tabs.size() ? null : tabs.get(index);
  }

  public int getSelectedTabPosition() {
    // -1 while nothing is selected.
    return selectedTab == null ? -1 : selectedTab.position;
  }

  /** Width of the indicator line in px, centred under the tab; 0 spans the whole tab. */
  public void setSelectedTabIndicatorWidth(int width) {
    indicatorWidth = width;
    // Only the strip is invalidated, because the indicator is drawn in the strip's dispatchDraw.
    strip.invalidate();
  }

  public void setSelectedTabIndicatorHeight(int height) {
    indicatorHeight = height;
    strip.invalidate();
  }

  public void setSelectedTabIndicatorColor(int color) {
    indicatorPaint.setColor(color);
    strip.invalidate();
  }

  public void setFillWidth(boolean fillWidth) {
    // New layout params on each cell request a fresh layout, so the change shows at once.
    this.fillWidth = fillWidth;
    for (Tab tab : tabs) {
      applyTabLayout(tab);
    }
  }

  public boolean isFillWidth() {
    return fillWidth;
  }

  /** Padding of each tab cell in px: horizontal on both sides, vertical above and below. */
  public void setTabPadding(int horizontal, int vertical) {
    tabPaddingHorizontal = horizontal;
    tabPaddingVertical = vertical;
    for (Tab tab : tabs) {
      applyTabLayout(tab);
    }
  }

  /**
   * With fill width, each cell gets zero width and weight 1, so the strip's width is split
   * equally: 4 tabs on a 1080 px strip get 270 px each, padding included. Otherwise each cell
   * wraps its content.
   */
  private void applyTabLayout(Tab tab) {
    tab.view.setPadding(tabPaddingHorizontal, tabPaddingVertical, tabPaddingHorizontal, tabPaddingVertical);
    tab.view.setLayoutParams(fillWidth
        ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  /**
   * The entry point for every selection. Selecting the current tab again only reports
   * onTabReselected, with no scroll or redraw.
   */
  void selectTab(Tab tab) {
    Tab previous = selectedTab;
    if (previous == tab) {
      if (listener != null) {
        listener.onTabReselected(tab);
      }
      return;
    }
    // Setting a cell's selected state also reaches its children, so selector drawables in the cell
    // and its content update.
    selectedTab = tab;
    for (Tab t : tabs) {
      t.view.setSelected(t == tab);
    }
    strip.invalidate();
    // Centres the cell in the view. A 200 px cell at left 900 in a 600 px view scrolls to 900 −
    // 200 = 700, and the scroll view clamps targets past its ends. Before the first layout all
    // widths are 0, so this scrolls to the cell's left.
    smoothScrollTo(tab.view.getLeft() - (getWidth() - tab.view.getWidth()) / 2, 0);
    // The old tab hears onTabUnselected before the new one hears onTabSelected.
    if (listener != null) {
      if (previous != null) {
        listener.onTabUnselected(previous);
      }
      listener.onTabSelected(tab);
    }
  }

  private void drawIndicator(Canvas canvas) {
    // Nothing is drawn before a selection or when the height is 0 or less.
    if (selectedTab == null || indicatorHeight <= 0) {
      return;
    }
    View view = selectedTab.view;
    // A set width is capped at the cell width, so 300 px on a 270 px cell draws 270 px; a width of
    // 0 uses the whole cell.
    int width = indicatorWidth > 0 ? Math.min(indicatorWidth, view.getWidth()) : view.getWidth();
    // Centres the line: a 100 px line in a 270 px cell at left 540 starts at 540 + 85 = 625.
    int left = view.getLeft() + (view.getWidth() - width) / 2;
    int bottom = strip.getHeight();
    // The line runs along the strip's bottom edge and is indicatorHeight pixels tall.
    canvas.drawRect(left, bottom - indicatorHeight, left + width, bottom, indicatorPaint);
  }
}
