/*
 * Lets the user edit requirement fields on the owner `ModeUser` from `UsersManager` (the setRe_*
 * values for age range, region, height, education and income). Tapping a row in `init` sets
 * `requirement`, fills one or two WheelView pickers from `Constants` arrays and shows a shared
 * wheel panel. The panel's OK button in `initWheel` calls `getWheelValues`, which writes the
 * chosen entries onto `_user` according to `requirement` and redraws the row texts through
 * `initUI`. The `scrolling` flag is shared by all picker listeners. Changes go back to
 * `UsersManager` only when a banner button calls `setUserOwner` and `updateUser`.
 */
package com.lanbetia.tab5.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.AActivity;
import com.app.constants.Constants;
import com.app.main.manager.UsersManager;
import com.norravio.main.R;
import com.lanbetia.model.ModeUser;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class UserCenterRequirement extends AActivity {
    static final int DATE_DIALOG_ID = 0;
    String actionid;
    UserCenterRequirement main;
    ModeUser _user;
    TextView _age, _region, _height, _education, _income;
    /**
     * Records which row opened the wheel panel. `getWheelValues` reads it on OK to decide which
     * `_user` fields to write, and the region listeners check it so they act only while REGION is
     * open.
     */
    Requirement requirement;
    WheelView wheelFirst, wheelSecond;
    TextView _wheelTitle;

    /**
     * True while the user drags `wheelFirst`. The change listeners skip refreshing `wheelSecond`
     * during a drag, and the scroll-finished callback refreshes it once at the end.
     */
    private boolean scrolling = false;// 滚动条代码
    ScrollView _scrollview_main;
    boolean _menuVisibility = true;

    public enum Requirement {
        AGE, REGION, HEIGHT, CREDIT, MARRIAGE, EDUCATION, PHOTOS, INCOME
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_requirement);
        main = this;
        // `_user` is the owner object itself, so `getWheelValues` edits it in place. It must be
        // non-null before `initUI`, which calls its getters.
        _user = UsersManager.getInstance().getUserOwner();
        // `init` runs before `wheelFirst` and `wheelSecond` are looked up. This works because its
        // click handlers only touch the wheels when a row is tapped later.
        init();
        initUI();
        // 获得滚动轮的资源ID
        wheelFirst = (WheelView) findViewById(R.id.wheelview_first);
        wheelFirst.setVisibleItems(3);
        wheelSecond = (WheelView) findViewById(R.id.wheelview_second);
        wheelSecond.setVisibleItems(5);
        initWheel();
        // Without an "actionid" extra, `actionid` stays null and `topBannerRight` returns at once,
        // leaving the banner title and buttons unset.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            actionid = bundle.getString("actionid");
        }
        topBannerRight(this, "征友条件", actionid);
    }

    /**
     * Sets the banner title and wires both banner buttons; a null argument makes it do nothing.
     * Both buttons hand `_user` back to `UsersManager` and call `updateUser` before finishing.
     * Only the left one also sets `RESULT_OK` with an Intent whose action is `requestCode`.
     */
    public void topBannerRight(final Activity main, String text, final String requestCode) {
        if (main == null || text == null || requestCode == null)
            return;
        TextView left = (TextView) main.findViewById(R.id.top_left);
        TextView right = (TextView) main.findViewById(R.id.top_right);
        TextView center = (TextView) main.findViewById(R.id.top_center);
        if (center != null) {
            center.setText(text);
        }

        if (left != null) {
            left.setVisibility(View.VISIBLE);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    main.setResult(RESULT_OK, new Intent().setAction(requestCode));
                    UsersManager.getInstance().setUserOwner(_user);
                    UsersManager.getInstance().updateUser(UserCenterRequirement.this);
                    main.finish();
                }
            });
        }

        if (right != null) {
            right.setText("保存");
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UsersManager.getInstance().setUserOwner(_user);
                    UsersManager.getInstance().updateUser(UserCenterRequirement.this);
                    UserCenterRequirement.this.finish();
                }
            });
        }
    }

    /**
     * Wires the shared wheel panel. Close hides it without reading the wheels, so `_user` is
     * unchanged. OK commits the current selection first and then hides the panel.
     */
    private void initWheel() {
        _wheelTitle = (TextView) findViewById(R.id.wheelview_title);
        _wheelTitle.setText("...");
        final LinearLayout lay = (LinearLayout) findViewById(R.id.usercenter_requirement_linearlayout_wheel);
        ImageView btnclose = (ImageView) findViewById(R.id.fragment_wheelview_close);
        Button btnok = (Button) findViewById(R.id.fragment_wheelview_ok);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lay != null)
                    lay.setVisibility(View.INVISIBLE);
            }
        });
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWheelValues();
                lay.setVisibility(View.GONE);


            }
        });
    }

    /**
     * Reads both wheel positions and writes them onto `_user` by `requirement`. AGE and HEIGHT
     * take the minimum from the first wheel and the maximum from the second. EDUCATION and INCOME
     * use only the first wheel. REGION uses the first wheel as the province index and the second
     * as an index into that province's city list. For AGE, positions 2 and 5 store `_ages[2]` as
     * minimum and `_ages[5]` as maximum. If `requirement` is still null, nothing is written.
     */
    private void getWheelValues() {
        int wheel1 = wheelFirst.getCurrentItem();
        int wheel2 = wheelSecond.getCurrentItem();
        if (requirement == Requirement.AGE) {
            String d_age = Constants._ages[wheel1] + Constants._ages[wheel2];
            _user.setRe_min_age(Constants._ages[wheel1]);
            _user.setRe_max_age(Constants._ages[wheel2]);
        } else if (requirement == Requirement.EDUCATION) {
            String d_education = Constants._education[wheel1];
            _user.setRe_education(Constants._education[wheel1]);
        } else if (requirement == Requirement.INCOME) {
            String d_income = Constants._income[wheel1];
            _user.setRe_income(Constants._income[wheel1]);
        } else if (requirement == Requirement.REGION) {
            // `wheel2` indexes `_cities[wheel1]`, the city array that the region listeners load
            // into `wheelSecond` for the chosen province.
            String d_region = Constants._provinces[wheel1] + Constants._cities[wheel1][wheel2];
            _user.setRe_province(Constants._provinces[wheel1]);
            _user.setRe_city(Constants._cities[wheel1][wheel2]);
        } else if (requirement == Requirement.HEIGHT) {
            String d_height = Constants._height[wheel1] + Constants._height[wheel2];
            _user.setRe_min_height(Constants._height[wheel1]);
            _user.setRe_max_height(Constants._height[wheel2]);
        }
        // 赋值之后
        initUI();
    }

    /**
     * Hides the wheel panel and nudges the scroll view. It then gives each of the five rows a
     * handler that records its requirement, fills the wheels, titles the panel and shows it.
     */
    private void init() {
        final LinearLayout laywheel = (LinearLayout) findViewById(R.id.usercenter_requirement_linearlayout_wheel);
        laywheel.setVisibility(View.GONE);
        _scrollview_main = (ScrollView) findViewById(R.id.scrollview_main);
        _scrollview_main.smoothScrollTo(0, 20);

        final LinearLayout lay1 = (LinearLayout) findViewById(R.id.usercenter_requirement_layout1);
        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requirement = Requirement.AGE;
                wheelSecond.setVisibility(View.VISIBLE);
                createPickerView(Constants._ages, Constants._ages);
                if (_wheelTitle != null)
                    _wheelTitle.setText("年龄条件");
                laywheel.setVisibility(View.VISIBLE);
            }
        });

        final LinearLayout lay2 = (LinearLayout) findViewById(R.id.usercenter_requirement_layout2);
        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requirement = Requirement.REGION;
                wheelSecond.setVisibility(View.VISIBLE);
                createProvinceCity(Constants._provinces, Constants._cities);
                if (_wheelTitle != null)
                    _wheelTitle.setText("地区");
                laywheel.setVisibility(View.VISIBLE);
            }
        });

        final LinearLayout lay3 = (LinearLayout) findViewById(R.id.usercenter_requirement_layout3);
        lay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelSecond.setVisibility(View.VISIBLE);
                requirement = Requirement.HEIGHT;
                createPickerView(Constants._height, Constants._height);
                if (_wheelTitle != null)
                    _wheelTitle.setText("身高");
                laywheel.setVisibility(View.VISIBLE);
            }
        });

        final LinearLayout lay4 = (LinearLayout) findViewById(R.id.usercenter_requirement_layout4);
        lay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Education is a single choice, so the second wheel is hidden; `getWheelValues`
                // reads only `wheelFirst` for it.
                wheelSecond.setVisibility(View.GONE);
                requirement = Requirement.EDUCATION;
                createPickerView(Constants._education, Constants._education);
                if (_wheelTitle != null)
                    _wheelTitle.setText("选择学历");
                laywheel.setVisibility(View.VISIBLE);
            }
        });

        final LinearLayout lay5 = (LinearLayout) findViewById(R.id.usercenter_requirement_layout5);
        lay5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelSecond.setVisibility(View.GONE);
                requirement = Requirement.INCOME;
                if (_wheelTitle != null)
                    _wheelTitle.setText("收入");
                createPickerView(Constants._income, Constants._income);
                laywheel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Looks up the five value TextViews and writes each value followed by ">". Ranges join minimum
     * and maximum with "-", so 20 and 30 show as "20-30>". The leading "" makes each concatenation
     * a string even for numeric getters, and a null value prints as "null".
     */
    public void initUI() {
        _age = (TextView) findViewById(R.id.usercenter_requirement_textview_age);
        _region = (TextView) findViewById(R.id.usercenter_requirement_textview_region);
        _height = (TextView) findViewById(R.id.usercenter_requirement_textview_height);
        _education = (TextView) findViewById(R.id.usercenter_requirement_textview_education);
        _income = (TextView) findViewById(R.id.usercenter_requirement_textview_income);
        if (_age != null)
            _age.setText("" + _user.getRe_min_age() + "-" + _user.getRe_max_age() + ">");
        if (_region != null)
            _region.setText("" + _user.getRe_province() + "-" + _user.getRe_city() + ">");
        if (_height != null)
            _height.setText("" + _user.getRe_min_height() + "-" + _user.getRe_max_height() + ">");
        if (_education != null)
            _education.setText(_user.getRe_education() + ">");
        if (_income != null)
            _income.setText(_user.getRe_income() + ">");
    }

    /**
     * Fills `wheelFirst` from the first array and `wheelSecond` from the second. Both listeners
     * reload `wheelSecond` with the full second array: once per change when not dragging, and once
     * when a drag ends.
     */
    private void createPickerView(String[] wheelfirstvalues, final String[] wheelsocondvalues) {
        ProvinceAdapter _adapter = new ProvinceAdapter(this, wheelfirstvalues);
        wheelFirst.setViewAdapter(_adapter);
        wheelFirst.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!scrolling) {
                    updateWheelSecond(wheelSecond, wheelsocondvalues, newValue);
                }
            }
        });
        wheelFirst.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                updateWheelSecond(wheelSecond, wheelsocondvalues, wheelFirst.getCurrentItem());
            }
        });
        // The first wheel starts on its second entry, while the second wheel is reset to its first
        // entry.
        wheelFirst.setCurrentItem(1);
        updateWheelSecond(wheelSecond, wheelsocondvalues, 0);
    }

    /**
     * Replaces `wheelSecond`'s adapter with one over the whole array and moves it to entry 0, so
     * any earlier second-wheel choice is discarded.
     */
    private void updateWheelSecond(WheelView wheelsocond, final String[] wheelsocondvalues, int index) {
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, wheelsocondvalues);
        ProvinceAdapter _adapter = new ProvinceAdapter(this, wheelsocondvalues);
        wheelsocond.setViewAdapter(_adapter);
        wheelsocond.setCurrentItem(0);
    }

    /**
     * Region variant: `wheelFirst` lists provinces and `wheelSecond` is reloaded with the city
     * array of the selected province. This happens only while `requirement` is REGION, so
     * listeners left from a region pick do not swap city lists in after another row is opened.
     */
    private void createProvinceCity(String[] wheelfirstvalues, final String[][] wheelsocondvalues) {
        wheelFirst.setVisibleItems(3);
        ProvinceAdapter _adapter = new ProvinceAdapter(this, wheelfirstvalues);
        wheelFirst.setViewAdapter(_adapter);
        wheelSecond.setVisibleItems(5);
        wheelFirst.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!scrolling && requirement == Requirement.REGION) {// 别的条件打开时不再换城市
                    updateWheelSecond(wheelSecond, wheelsocondvalues, newValue);
                }
            }
        });
        wheelFirst.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                // The index is taken modulo the number of city arrays so it stays a valid row of
                // `wheelsocondvalues`; with 5 arrays, position 7 loads array 2.
                if (requirement == Requirement.REGION)
                    updateWheelSecond(wheelSecond, wheelsocondvalues, wheelFirst.getCurrentItem() % wheelsocondvalues.length);
            }
        });
        // Starts on the first province and loads its cities, so the two wheels match when the
        // panel opens.
        wheelFirst.setCurrentItem(0);
        updateWheelSecond(wheelSecond, wheelsocondvalues, 0);
    }

    /**
     * Adapter shown on `wheelSecond` for the region picker; it is replaced on every province
     * reload.
     */
    ProvinceAdapter adapter;

    /**
     * This String[][] overload is chosen when the nested city array is passed.
     * `wheelsocondvalues[index]` must be a valid row, otherwise an ArrayIndexOutOfBoundsException
     * is thrown before the adapter is built.
     */
    private void updateWheelSecond(WheelView wheelsocond, final String[][] wheelsocondvalues, int index) {
        adapter = new ProvinceAdapter(this, wheelsocondvalues[index]);
        if (index >= adapter.getItemsCount()) {
            index = index % adapter.getItemsCount();
        }
        wheelsocond.setViewAdapter(adapter);
        wheelsocond.setCurrentItem(0); // 设置显示为adapter中的第几项的数据
    }

    /**
     * 省市区适配器
     */
    private class ProvinceAdapter extends AbstractWheelTextAdapter {
        /**
         * Entries shown by the wheel. `getItemsCount` and `getItemText` read straight from this
         * array, so it must be non-null.
         */
        String[] items;

        public void setItems(String[] items) {
            this.items = items;
        }

        /**
         * Inflates `user_center_wheelitem` for each row. The TextView that receives the entry
         * text, `wheelview_itemname`, is set by `setItemTextResource` right after the super call.
         */
        protected ProvinceAdapter(Context context, String[] items) {
            super(context, R.layout.user_center_wheelitem, NO_RESOURCE);
            setItemTextResource(R.id.wheelview_itemname);
            this.items = items;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return items.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items[index];
        }
    }
}
