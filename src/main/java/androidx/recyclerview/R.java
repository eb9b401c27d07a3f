package androidx.recyclerview;

public final class R {
    private R() {}

    public static final class attr {
        /**
         Whether to enable fast scroll feature
         <p>May be a boolean value, such as "<code>true</code>" or
         "<code>false</code>".
         */
        public static int fastScrollEnabled = 2130903257;
        /**
         Drawable to use as the fast scroll thumb.
         <p>May be a reference to another resource, in the form
         "<code>@[package:]type:name</code>" or to a theme attribute in the form
         "<code>?[package:][type:]name</code>".
         */
        public static int fastScrollHorizontalThumbDrawable = 2130903258;
        /**
         Drawable to use as the fast scroll track (to be repeated).
         <p>May be a reference to another resource, in the form
         "<code>@[package:]type:name</code>" or to a theme attribute in the form
         "<code>?[package:][type:]name</code>".
         */
        public static int fastScrollHorizontalTrackDrawable = 2130903259;
        /**
         Drawable to use as the fast scroll thumb.
         <p>May be a reference to another resource, in the form
         "<code>@[package:]type:name</code>" or to a theme attribute in the form
         "<code>?[package:][type:]name</code>".
         */
        public static int fastScrollVerticalThumbDrawable = 2130903260;
        /**
         Drawable to use as the fast scroll track (to be repeated).
         <p>May be a reference to another resource, in the form
         "<code>@[package:]type:name</code>" or to a theme attribute in the form
         "<code>?[package:][type:]name</code>".
         */
        public static int fastScrollVerticalTrackDrawable = 2130903261;
        /**
         Default LayoutManager to use for this RecyclerView. The value is the full
         name of a LayoutManager subclass (ex:
         <code>com.example.MyLayoutManager</code>) or a short name if it starts with
         '.' (ex: <code>.MyLayoutManager</code>).
         <p>Must be a string value, using '\\;' to escape characters such as '\\n' or '\\uxxxx'
         for a Unicode character.
         */
        public static int layoutManager = 2130903336;
        /** Default style for RecyclerView. */
        public static int recyclerViewStyle = 2130903515;
        /**
         When using a LinearLayoutManager, you can set whether it should layout from
         end of the UI or from top / left.
         <p>May be a boolean value, such as "<code>true</code>" or
         "<code>false</code>".
         */
        public static int reverseLayout = 2130903520;
        /**
         When using a GridLayoutManager, you can specify the number of columns in
         the grid. It is an error with the result be less than or equal to 0.
         <p>Must be an integer value, such as "<code>100</code>".
         */
        public static int spanCount = 2130903542;
        /**
         When using a LinearLayoutManager, if you set StackFromEnd to true, the
         LinearLayoutManager will lay the items from the End of the View. This
         will also make to LinearLayoutManager to scroll to last item.
         <p>May be a boolean value, such as "<code>true</code>" or
         "<code>false</code>".
         */
        public static int stackFromEnd = 2130903553;

        private attr() {}
    }

    public static final class dimen {
        /**
         Default thickness of fast scroller views.
         */
        public static int fastscroll_default_thickness = 2131099823;
        /**
         Default margin of fast scroller views.
         */
        public static int fastscroll_margin = 2131099824;
        /**
         Minimum range of the fast scroller view.
         */
        public static int fastscroll_minimum_range = 2131099825;
        /**
         Maximum item ItemTouchHelper will add to paddingBottom on the recyclerView
         to ensure that the we can scroll the view even if there is a swipe in progress
         */
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131099833;
        /**
         Defines when a child is taken as a swiped item when user cancels the swipe gesture
         */
        public static int item_touch_helper_swipe_escape_max_velocity = 2131099834;
        /**
         Defines a minimum velocity that will be considered as a swipe action by the user
         */
        public static int item_touch_helper_swipe_escape_velocity = 2131099835;

        private dimen() {}
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation = 2131296508;

        private id() {}
    }

    public static final class styleable {
        /** Attributes that can be used with a RecyclerView. */
        public static int[] RecyclerView = {
                16842948, 16842987, 16842993, 2130903257, 2130903258, 2130903259,
                2130903260, 2130903261, 2130903336, 2130903520, 2130903542, 2130903553
        };
        /**
         This symbol is the offset where the {@link android.R.attr#orientation}
         attribute's value can be found in the {@link #RecyclerView} array.


         <p>Constant value: 0</p>
         @attr name android:orientation
         */
        public static int RecyclerView_android_orientation;
        /**
         This symbol is the offset where the {@link android.R.attr#clipToPadding}
         attribute's value can be found in the {@link #RecyclerView} array.


         <p>Constant value: 1</p>
         @attr name android:clipToPadding
         */
        public static int RecyclerView_android_clipToPadding = 1;
        /**
         This symbol is the offset where the {@link android.R.attr#descendantFocusability}
         attribute's value can be found in the {@link #RecyclerView} array.


         <p>Constant value: 2</p>
         @attr name android:descendantFocusability
         */
        public static int RecyclerView_android_descendantFocusability = 2;
        /**
         This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollEnabled}
         attribute's value can be found in the {@link #RecyclerView} array.


         <p>Constant value: 3</p>
         @attr name androidx.recyclerview:fastScrollEnabled
         */
        public static int RecyclerView_fastScrollEnabled = 3;
        /**
         This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollHorizontalThumbDrawable}
         attribute's value can be found in the {@link #RecyclerView} array.


         <p>Constant value: 4</p>
         @attr name androidx.recyclerview:fastScrollHorizontalThumbDrawable
         */
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        /**
         This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollHorizontalTrackDrawable}
         attribute's value can be found in the {@link #RecyclerView} array.


         <p>Constant value: 5</p>
         @attr name androidx.recyclerview:fastScrollHorizontalTrackDrawable
         */
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        /**
         This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollVerticalThumbDrawable}
         attribute's value can be found in the {@link #RecyclerView} array.


         <p>Constant value: 6</p>
         @attr name androidx.recyclerview:fastScrollVerticalThumbDrawable
         */
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        /**
         This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollVerticalTrackDrawable}
         attribute's value can be found in the {@link #RecyclerView} array.


         <p>Constant value: 7</p>
         @attr name androidx.recyclerview:fastScrollVerticalTrackDrawable
         */
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        /**
         This symbol is the offset where the {@link androidx.recyclerview.R.attr#layoutManager}
         attribute's value can be found in the {@link #RecyclerView} array.


         <p>Constant value: 8</p>
         @attr name androidx.recyclerview:layoutManager
         */
        public static int RecyclerView_layoutManager = 8;
        /**
         This symbol is the offset where the {@link androidx.recyclerview.R.attr#reverseLayout}
         attribute's value can be found in the {@link #RecyclerView} array.


         <p>Constant value: 9</p>
         @attr name androidx.recyclerview:reverseLayout
         */
        public static int RecyclerView_reverseLayout = 9;
        /**
         This symbol is the offset where the {@link androidx.recyclerview.R.attr#spanCount}
         attribute's value can be found in the {@link #RecyclerView} array.


         <p>Constant value: 10</p>
         @attr name androidx.recyclerview:spanCount
         */
        public static int RecyclerView_spanCount = 10;
        /**
         This symbol is the offset where the {@link androidx.recyclerview.R.attr#stackFromEnd}
         attribute's value can be found in the {@link #RecyclerView} array.


         <p>Constant value: 11</p>
         @attr name androidx.recyclerview:stackFromEnd
         */
        public static int RecyclerView_stackFromEnd = 11;

        private styleable() {}
    }
}
