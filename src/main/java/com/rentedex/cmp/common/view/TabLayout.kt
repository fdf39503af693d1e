/*
 * Shows a row of tabs and routes taps through listeners that must approve a selection before
 * curSelect changes. Tabs live in a list separate from the child views: addTab only records a Tab,
 * while assigning its customView inserts the view at the tab's position and wires its click to
 * tryClick. A tap either reports a reselect, or asks each listener through onPreTabSelected and
 * switches curSelect when that listener answers true. With isExpand set, measuring and layout use
 * a five-column grid whose cell rectangles onMeasure caches for onLayout.
 */
package com.rentedex.cmp.common.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

class TabLayout : LinearLayout {
    /**
     * When true, every tap goes to select, earlier tabs are not reported as unselected, and
     * children are placed in the five-column grid instead of a linear row.
     */
    var isExpand = false
    private val tabCheckListener = ArrayList<OnTabSelectedListener>()
    constructor(context: Context):super(context)
    constructor(context: Context, attrs: AttributeSet?):super(context,attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context,attrs,defStyleAttr)
    constructor(context: Context, attrs: AttributeSet,defStyleAttr: Int,defStyleRes: Int):super(context, attrs, defStyleAttr,defStyleRes)

    private var tabs =ArrayList<Tab>()
    fun getTabCount()=tabs.size

    var curSelect:Tab? = null
    /**
     * Sets curSelect directly without asking or notifying any listener; the position must lie
     * inside the tab list or tabs[position] throws.
     */
    fun setSelectedTabPosition(position:Int){
        curSelect = tabs[position]
    }

    /**
     * Selection waits for each listener's OnPreSelectListener answer, which may arrive later.
     * Nothing changes on call(false). In expand mode onTabUnselected is skipped. Every listener is
     * told of the tab that was selected when the tap came.
     */
    private fun select(tab: Tab){
        val last = curSelect
        tabCheckListener.forEach {
            it.onPreTabSelected(object :OnPreSelectListener{
            override fun call(ok: Boolean) {
                    if(ok){
                        if(last != null&& !isExpand){
                            it.onTabUnselected(last)
                        }
                        curSelect = tab
                        it.onTabSelected(tab)
                    }
                }
            })

        }
    }
    private fun clickView(tab: Tab){
        tabCheckListener.forEach {
            it.onClickTab(tab)
        }
    }

    private fun reSelect(){
        tabCheckListener.forEach {
            if (curSelect != null) {
                it.onTabReselected(curSelect!!)
            }
        }
    }

    fun removeAllTabs(){
        tabs.clear()
        removeAllViews()
    }

    fun addTab(tab: Tab){
        tabs.add(tab)
    }

    /**
     * Wraps the index around the tab count, so with 3 tabs position 4 returns the tab at index 1;
     * null comes back only when there are no tabs.
     */
    fun getTabAt(position: Int):Tab?{

        if(tabs.size - 1 >= 0) return tabs[position % tabs.size]
        return null
    }

    fun clearOnTabSelectedListeners(){
        tabCheckListener.clear()
    }
    fun addOnTabSelectedListener(onTabSelectedListener: OnTabSelectedListener){
        tabCheckListener.add(onTabSelectedListener)
    }
    /**
     * Removes the old view and assigns the new one through the customView setter, which inserts it
     * at the tab's position and makes it clickable.
     */
    fun replaceCustomView(index:Int,view: View){
        removeView(tabs[index].customView)
        tabs[index].customView = view
        postInvalidate()
    }
    class Tab(var parent: TabLayout){
        var tag:Any? = null
        var selectAnyWay = false
        var position: Int = 0
        var customView: View? = null
        set(value) {
            field = value
            // Only a view without a parent is added, at index position, so position must be set
            // first and must not exceed the child count. The cast holds because addView gives the
            // view LinearLayout params, and weight 1 shares the row equally between tabs.
            if(value != null&&value.parent == null) {
                parent.addView(value,position)
                var params = value.layoutParams  as LinearLayout.LayoutParams
                params.weight = 1f
                params.gravity = Gravity.CENTER
                value.layoutParams = params
            }
            value?.setOnClickListener { tryClick()   }
        }
        fun select(){
            parent.select(this)
        }
        private fun clickView(){
            parent.clickView(this)
        }
        /**
         * In expand mode a tap always goes to select. Otherwise a tap on the current tab reports a
         * reselect unless selectAnyWay is set, and any other tap starts select and then fires
         * onClickTab at once. Listeners may therefore see onClickTab before their onTabSelected if
         * they answer the pre-select later.
         */
        fun tryClick(){
            if (parent.isExpand){
                select()
                return
            }
            if(parent.curSelect == this && !selectAnyWay){
                if(parent.curSelect == this)  parent.reSelect()
            }else{
                select()
                clickView()
            }
        }
    }
    interface OnPreSelectListener {
        fun call(ok:Boolean)
    }
    interface OnTabSelectedListener {
        fun onPreTabSelected(listener: OnPreSelectListener)
        fun onClickTab(tab: Tab)
        fun onTabUnselected(tab: Tab)
        fun onTabReselected(tab: Tab)
        fun onTabSelected(tab: Tab)
    }

    private val childrenBounds:MutableList<Rect> = mutableListOf()
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if(isExpand){
            // Uses the width this measure offers. For example, 1000 px gives 200 px cells. Rows
            // are 57 dp, so at density 3 that is 171 px.
            val itemMaxWidth = MeasureSpec.getSize(widthMeasureSpec) /5
            val density = context.resources.displayMetrics.density
            val heightItem = 57*density+0.5f
            var curWidth = 0
            var maxWidth = 0
            var curHeightOffset = 0

            for (i in 0 until childCount){
                // Children from index 5 on sit in a second row, one item height down. Only index 5
                // resets the x offset, so an eleventh child continues that row at x = 5 cells.
                if(i>=5){
                    curHeightOffset = heightItem.toInt()
                }
                if(i == 5){
                    curWidth = 0
                }
                val child = getChildAt(i)
                measureChildWithMargins(child,widthMeasureSpec,0,heightMeasureSpec,curHeightOffset)
                val bound =
                    if(childrenBounds.size<=i){
                        val temp = Rect()
                        childrenBounds.add(temp)
                        temp
                    } else childrenBounds[i]

                bound.set(curWidth,curHeightOffset,(curWidth+itemMaxWidth),curHeightOffset+child.measuredHeight)
                curWidth +=itemMaxWidth
                maxWidth = maxOf(maxWidth,curWidth)
                // Replaces the child's layout params with the fixed cell size; these stay on the
                // child even after isExpand is turned off.
                child.layoutParams = LinearLayout.LayoutParams(itemMaxWidth,child.measuredHeight)
            }
            // The height is one row, or two with six or more children: at density 3, 171 or 342 px.
            setMeasuredDimension(maxWidth,curHeightOffset+heightItem.toInt())
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if(isExpand){
            for (i in 0 until childCount){
                val child = getChildAt(i)
                val bound = childrenBounds[i]
                child.layout(bound.left,bound.top,bound.right,bound.bottom)
            }
        }else{
            super.onLayout(changed, l, t, r, b)
        }
    }
}
