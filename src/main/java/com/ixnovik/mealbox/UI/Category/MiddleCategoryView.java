/*
 * Shows a two-level category menu as an expandable list and opens a product search for the
 * category the user taps. setTopModel supplies the root model: its Children become the groups, and
 * each group's own Children become the rows under it. Every group is kept expanded in the
 * ExpandableListView itself. Open or closed is really the model's isOpen flag, shown by giving
 * child rows full height or 1 px. Tapping a header sets groupIndex and groupState and refreshes
 * the list, and getChildView then runs the height animation for that group's rows. Tapping a leaf
 * header or any row calls search.
 */
package com.ixnovik.mealbox.UI.Category;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixnovik.mealbox.Domain.Connection.Models.CategoryModel;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.Domain.UI.SideMenuManager;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.ProductList.ProductListManager;

import java.util.HashMap;

public class MiddleCategoryView {
    /**
     * Root of the inflated middle_menu layout, which holds the expandable list.
     */
    public View view;
    private ExpandableListView listView;
    private Activity activity;
    /**
     * Both fields are assigned from outside and read only by search, so they must be set before
     * any row or leaf header is tapped.
     */
    public ProductListManager productList;
    public SideMenuManager sideMenuManager;

    private EListAdapter adapter;

    public MiddleCategoryView(Activity activity) {
        this.activity = activity;
        // Created before the adapter, because getChildView reads and fills this cache.
        cellCash = new HashMap<Path, CategoryCell>();
        LayoutInflater inflater = CommonFunctions.getInflater(activity);
        view = inflater.inflate(R.layout.middle_menu, null);
        listView = view.findViewById(R.id.listView);
        adapter = new EListAdapter(listView);
        listView.setAdapter(adapter);
    }

    /**
     * Maps topModel onto groups and child rows, and animates the rows of the group being opened or
     * closed.
     */
    class EListAdapter extends BaseExpandableListAdapter {
        static final int HEIGHT_GROUP_DP = 60;
        static final int HEIGHT_CELL_DP = 60;
        static final int ANIM_DURATION = 300;
        /**
         * Row heights in pixels, converted from dp once per adapter using the list's context.
         */
        int heightGroup, heightCell;

        ExpandableListView view;

        public EListAdapter(ExpandableListView expandableView) {
            view = expandableView;
            Context context = view.getContext();

            heightGroup = Math.round(CommonVisualGenerator.dp2px(HEIGHT_GROUP_DP, context));
            heightCell = Math.round(CommonVisualGenerator.dp2px(HEIGHT_CELL_DP, context));
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Row 0 is the group itself, as in getChildView.
            return childPosition == 0 ? topModel.Children[groupPosition] : topModel.Children[groupPosition].Children[childPosition - 1];
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are only positions within a group and change when the model changes, which
            // matches hasStableIds returning false.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
            // Child rows are cached per (group, child) position instead of being recycled through
            // convertView, so each position keeps its own view, click listener and running
            // animation.
            Path path = new Path(groupPosition, childPosition);

            CategoryCell row = cellCash.get(path);
            if (row == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                row = (CategoryCell) inflater.inflate(R.layout.c_middle_inner, parent, false);
                cellCash.put(path, row);

                // The listener reads the cell's model when tapped, not when created, so a cached
                // row searches whatever model setModel last gave it.
                final CategoryCell clickedCell = row;
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        search(clickedCell.getModel());
                    }
                });
            }

            CategoryModel m;
            // Only row 0, which stands for the whole group, gets the suffix added to its name.
            String extraText = "";
            if (childPosition == 0) {
                m = topModel.Children[groupPosition];
                extraText = " (Hepsi)";
            } else
                m = topModel.Children[groupPosition].Children[childPosition - 1];

            row.setModel(m);
            final CategoryCell cellView = row;
            final AbsListView.LayoutParams params =
                    (AbsListView.LayoutParams) row.getLayoutParams();

            // Only the group that a header tap has just toggled is animated; rows of every other
            // group are sized straight from isOpen below.
            if (groupPosition == groupIndex) {
                switch (groupState) {
                    case Expanding: {
                        cellView.setVisibility(View.VISIBLE);
                        // Starts from a 1 px row so the animation can grow it to full height.
                        params.height = 1;
                        cellView.requestLayout();

                        Animation anim = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                // Height grows linearly with time; if heightCell were 120 px, at
                                // interpolatedTime 0.25 the row is 30 px and at 1.0 it is 120 px.
                                params.height = (int) (heightCell * interpolatedTime);
                                params.height = Math.min(Math.max(params.height, 1), heightCell);
                                // Slides the row in from the right: fully offset by its width at
                                // time 0 and back at its place at time 1.
                                cellView.setTranslationX(cellView.getWidth() * (1 - interpolatedTime));

                                cellView.requestLayout();
                            }

                            @Override
                            public boolean willChangeBounds() {
                                return true;
                            }
                        };
                        anim.setDuration(ANIM_DURATION);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Clears the transition so later refreshes size this group's rows
                                // from isOpen instead of animating again.
                                groupIndex = -1;
                                groupState = CellState.Idle;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        Animation delay = new Animation() {
                        };

                        delay.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                cellView.startAnimation(anim);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // Stagger the rows so they slide in one after another
                        view.postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                 cellView.startAnimation(anim);
                                             }
                                         },
                                childPosition * 50);
                    }
                    break;

                    case Collapsing:
                        // Collapse starts from full height, since the group was open.
                        params.height = heightCell;
                        cellView.requestLayout();

                        Animation anim = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                // Mirror of the expand formula: with heightCell 120 px, at time
                                // 0.25 the row is 90 px, and the clamp keeps it at least 1 px.
                                params.height = (int) (heightCell * (1 - interpolatedTime));
                                params.height = Math.min(Math.max(params.height, 1), heightCell);

                                cellView.requestLayout();
                            }

                            @Override
                            public boolean willChangeBounds() {
                                return true;
                            }
                        };

                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Marks the group closed once the rows have shrunk, then hides the
                                // row so its 1 px strip shows nothing.
                                setIndexExpanded(groupPosition, false);
                                groupIndex = -1;
                                groupState = CellState.Idle;

                                cellView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        anim.setDuration(ANIM_DURATION);
                        row.startAnimation(anim);
                        break;
                }
            } else {
                // No transition for this group, so visibility and height follow the stored isOpen
                // flag directly.
                if (topModel.Children[groupPosition].isOpen) {
                    cellView.setVisibility(View.VISIBLE);
                } else {
                    cellView.setVisibility(View.INVISIBLE);
                }
                // A closed group's rows stay in the list at 1 px rather than being removed,
                // because the list keeps every group expanded.
                params.height = (topModel.Children[groupPosition].isOpen) ? heightCell : 1;
                row.requestLayout();
            }

            TextView title = (TextView) row.findViewById(R.id.label_title);
            title.setTypeface(ProgramVariables.getShared().fontNormal);

            String text = m.Name + extraText;
            title.setText(text);

            return row;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            CategoryModel m = topModel.Children[groupPosition];
            // The +1 is the extra row 0 that repeats the group itself; a group with null Children
            // has no rows, and its header triggers search instead.
            return m.Children == null ? 0 : m.Children.length + 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return topModel.Children[groupPosition];
        }

        @Override
        public int getGroupCount() {
            // With no model yet the list is empty, so no other adapter method indexes
            // topModel.Children before setTopModel runs.
            return topModel == null ? 0 : topModel.Children.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final CategoryModel m = topModel.Children[groupPosition];

            CategoryCell row = (CategoryCell) convertView;

            // Expands every group each time its header is drawn; open and closed are shown by
            // child row height instead of by the list's own expansion.
            view.expandGroup(groupPosition);

            if (convertView == null) {
                final CategoryCell headerCell = (CategoryCell) activity.getLayoutInflater().inflate(R.layout.c_middle_top_cell, parent, false);
                headerCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A group with no sub-categories acts as a plain entry and starts the
                        // search directly.
                        if (headerCell.getModel().Children == null || headerCell.getModel().Children.length == 0) {
                            search(headerCell.getModel());
                            return;
                        }

                        final int clickedGroup = headerCell.getModel().index;
                        // Opening sets isOpen at once, so the refresh below lays out rows that
                        // getChildView animates from 1 px upward.
                        if (!getIndexExpanded(clickedGroup)) {
                            groupIndex = clickedGroup;
                            groupState = CellState.Expanding;
                            setIndexExpanded(clickedGroup, true);
                        } else {
                            groupIndex = clickedGroup;
                            groupState = CellState.Collapsing;

                            // Closing leaves isOpen true until the shrink animation has had
                            // ANIM_DURATION to run. The collapse animation's end listener in
                            // getChildView also sets isOpen to false.
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setIndexExpanded(clickedGroup, false);
                                    groupIndex = -1;
                                    groupState = CellState.Idle;
                                }
                            }, ANIM_DURATION);
                        }

                        headerCell.setExpanded(view.isGroupExpanded(clickedGroup));
                        // The refresh makes the list call getChildView for the toggled group,
                        // which is where its animation starts.
                        notifyDataSetChanged();
                    }
                });
                convertView = headerCell;
                row = (CategoryCell) convertView;
            }
            row.setModel(m);
            // Stores the position on the model so the header's click listener, which has only the
            // cell, can tell which group was tapped.
            m.index = groupPosition;
            row.setExpanded(m.isOpen);

            TextView title = (TextView) row.findViewById(R.id.label_title);
            title.setTypeface(ProgramVariables.getShared().fontNormal);

            title.setText(m.Name);
            return row;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        /**
         * Searches products in the given category, using its name as the query label, then asks
         * the side menu manager to change its place with the given arguments.
         */
        void search(CategoryModel model) {
            productList.searchCategory(model, model.Name);
            sideMenuManager.setMainMenuPlace(SideMenuManager.MainMenuPlace.Middle, true, 0);
        }

        /**
         * Writes the open flag into the model and refreshes the list so the row heights are laid
         * out again.
         */
        void setIndexExpanded(int index, boolean expanded) {
            topModel.Children[index].isOpen = expanded;
            adapter.notifyDataSetChanged();
        }

        boolean getIndexExpanded(int index) {
            return topModel.Children[index].isOpen;
        }

        /**
         * -1 means no group is animating; it is always set together with groupState and reset to
         * -1 when an animation ends.
         */
        int groupIndex = -1;


        /**
         * Read only when groupPosition equals groupIndex, which happens only after a header tap
         * has set both.
         */
        CellState groupState;
        private CategoryModel topModel;
    }


    /// Top Menü Modeli
    public void setTopModel(CategoryModel model) {
        // Replaces the whole model and redraws. The cached child rows are reused by position and
        // get the new models through setModel.
        adapter.topModel = model;
        adapter.notifyDataSetChanged();
    }

    /**
     * Transition state for the single group named by groupIndex.
     */
    enum CellState {
        Idle,
        Expanding,
        Collapsing
    }

    /**
     * Yuklenmş tabloları saklar.
     */
    HashMap<Path, CategoryCell> cellCash;

    /**
     * Key for the child row cache, made of a group position and a child position.
     */
    class Path {
        public int i, j;

        public Path(int ii, int jj) {
            i = ii;
            j = jj;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Path) {
                Path p = (Path) o;
                return p.i == i && p.j == j;
            }

            return false;
        }

        @Override
        public int hashCode() {
            // Combines both positions, for example group 3, child 2 gives 2003. equals still
            // compares both fields, so keys that share a hash are kept apart.
            return i + j * 1000;
        }
    }
}
