/*
 * Drives an expandable list of option groups for one menu item: each group is a header, and its
 * options are child rows shown with a checkbox, quantity buttons, a seek bar or pizza side
 * pickers, depending on resource flags and group type. Checkbox selections live in
 * childCheckStates, one boolean array per visible group position, created while rows bind.
 * getUpdatedOptionGroupList copies those arrays into each option's checked string, while the
 * quantity, seek bar and pizza controls write to the option directly. Groups that carry option
 * conditions are parked by notifyDataChanged and, in the open-dining layout, inserted again when a
 * matching option is checked; the arrays are shifted so their keys keep matching list positions. A
 * tap on an unchecked option that has modifiers opens SubCategoryActivity instead of toggling it,
 * and changes are reported through OnItemSelectedListener.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.AddItemQuantityActivity;
import com.jalvivio.client.android.app.orderahead.activity.SubCategoryActivity;
import com.jalvivio.client.android.app.orderahead.api.model.Option;
import com.jalvivio.client.android.app.orderahead.api.model.OptionConditionsItem;
import com.jalvivio.client.android.app.orderahead.api.model.OptionGroup;
import com.jalvivio.client.android.app.orderahead.helper.LargeDataHandler;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IllegalFormatConversionException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * <p>
 *     AddItemQuantityAdapter
 * </p>
 */

public class AddItemQuantityAdapter extends BaseExpandableListAdapter {
    /**
     * Cast to Activity for analytics and to AddItemQuantityActivity when a sub-screen is opened.
     * The checked-to-unchecked path in updateCheckBoxUI casts without an instanceof test, so that
     * path needs an AddItemQuantityActivity context.
     */
    private Context context;
    private ArrayList<OptionGroup> optionList;
    private static final String TAG = AddItemQuantityAdapter.class.getSimpleName();
    /**
     * Display width and height in pixels from the constructor. Every spacing value below is a
     * truncated fraction of one of them.
     */
    private int width, height;
    private OnItemSelectedListener onItemSelectedListener;
    private int slideMenuWidth, slideMenuHeight, incrementButtonTopSpace, decrementButtonRightSpace;
    private int contentLayoutLeftRightSpace, contentLayoutTopSpace;
    int upOrDownIconWidth = (int) (0.0864 * width), upOrDownIconHeight = upOrDownIconWidth;
    private int checkBoxWidth;
    private int checkBoxHeight;
    /**
     * Key is a group's index in optionList, value holds one flag per child of that group. Arrays
     * are created on first bind of a checkbox row and are shifted by increaseGroupOptionPosition
     * and decreaseGroupOptionPosition whenever a conditional group is inserted or removed, so key
     * n must always describe the group now at index n.
     */
    private HashMap<Integer, boolean[]> childCheckStates;
    /**
     * Scratch list that getJoinedChiledItem appends to. It is shared across headers, so
     * getGroupView clears it after each open-dining header; without that, names would pile up from
     * one header to the next.
     */
    List<String> oditemsList = new ArrayList<>();
    private boolean isCaloriesEnabled = false;
    private boolean isItemNameEnabled = false;
    private boolean isSpecialInsEnabled = false;
    /**
     * Read from a resource in the constructor. When true, choice-quantity groups are counted from
     * the options' checked strings instead of the arrays, and single-select toggling also clears
     * the modifiers of the child that loses its check.
     */
    private boolean isOLOEnabled = false;
    private static final String PREFIX_COST = "+$";
    private static final String OLO_PREFIX_COST = "+ $";

    /**
     * Maps an option condition value plus the group's original list index to the group that value
     * unlocks. OptionItemInfo does not override equals or hashCode, so lookups go through findKey,
     * which matches by name alone.
     */
    private HashMap<OptionItemInfo, OptionGroup> conditionalGroups = new HashMap<>();

    /**
     * Group description mapped to the column names that findPizzaGroup searches for its left and
     * right side labels; filled by updatePizzaGroupNames.
     */
    private HashMap<String, List<String>> pizzaGroupsNames = null;
    /**
     * Current side labels compared against an option's pizza side. findPizzaGroup resets them to
     * these defaults and may replace them for each group, so they must be refreshed before any
     * comparison.
     */
    private String pizzaLeftCustomizationSideName = "left";
    private String pizzaRightCustomizationSideName = "right";

    /**
     * <p>
     * Adapter Initializer, Initialize Activity or fragment context
     * </p>
     * @param mContext Context of Activity or Fragment
     * @param options Array List of Option Groups
     * @param isCaloriesEnabled if true show Calories container
     */
    public AddItemQuantityAdapter(Context mContext, ArrayList<OptionGroup> options,boolean isCaloriesEnabled,
            boolean isItemNameEnabled, boolean isSpecialInsEnabled,
            int displayMetricsWidth, int displayMetricsHeight) {
        context = mContext;
        optionList = options;
        width=displayMetricsWidth;
        height=displayMetricsHeight;
        // Sizes are truncated fractions of the screen. With a width of 1080 and a height of 1920:
        // slideMenuWidth = (int) 93.312 = 93, decrementButtonRightSpace = 54,
        // contentLayoutLeftRightSpace = (int) 39.96 = 39, incrementButtonTopSpace = (int) 23.04 =
        // 23, contentLayoutTopSpace = (int) 28.608 = 28.
        slideMenuWidth = (int) (0.0864 * width);
        slideMenuHeight=slideMenuWidth;
        incrementButtonTopSpace = (int) (0.012 * height);
        decrementButtonRightSpace = (int) (0.0500 * width);
        contentLayoutLeftRightSpace=(int) (0.0370 * width);
        contentLayoutTopSpace = (int) (0.0149 * height);
        // The checkboxes are square and match the plus and minus buttons in size.
        checkBoxWidth=slideMenuWidth;
        checkBoxHeight=checkBoxWidth;
        childCheckStates = new HashMap<>();
        pizzaGroupsNames = new HashMap<>();
        this.isCaloriesEnabled = isCaloriesEnabled;
        this.isItemNameEnabled = isItemNameEnabled;
        this.isSpecialInsEnabled = isSpecialInsEnabled;
    isOLOEnabled = context.getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
  }

  /**
   * Set tracking id of google using google analytics in current activity
   *
   * @param eventAction String of event action, like: clicked, scrolled etc
   * @param label String of Detail event described, like: on whic Id clicked
   */
  public void setEventTracking(String eventAction, String label) {
        // Null arguments fall back to fixed strings, so the analytics call always gets non-null
        // action and label values.
        if (eventAction == null) {
            eventAction = "clicked";
        }
        if (label == null) {
            label = "label";
        }
    // Requires the context to be an Activity; any other Context type fails this cast.
    AppUtil.setGoogleAnalyticsEventTracking((Activity) context,
        3,
      /* event action */ eventAction, label);
  }

  /**
   * Update Checkbox UI
   *
   * @param parentView container of parent view
   * @param checkBox selected checkbox object
   * @param parentGroupPosition position of parent
   * @param listPosition position of check box
   * @param isMultiSelectionEnable true if Multiselection enabled else false
   */
  private void updateCheckBoxUI(View parentView, CheckBox checkBox, int parentGroupPosition,
      int listPosition, boolean isMultiSelectionEnable) {
        // Logs the tap with the checkbox text as the label before any state changes.
        setEventTracking(context.getResources().getString(com.jalvivio.client.android.app.R.string.item_select_action),
                checkBox.getText().toString());

    // Only options that carry a non-empty modifier list can open the sub-screen; all other options
    // simply toggle in childCheckStates at the final else.
    if (getChild(parentGroupPosition, listPosition).getModifiers() != null
        && !getChild(parentGroupPosition, listPosition).getModifiers().isEmpty()) {

            // The row's tag holds the checkbox state written when the row was last bound, so here
            // it reads as the state before this tap. False means the option was unchecked, so the
            // modifier screen opens.
            if(!((Boolean)parentView.getTag())) {

                // The quantity, recipient and special-instruction text are handed back to the
                // activity before another activity is started over it.
                if (context instanceof AddItemQuantityActivity) {
                    AddItemQuantityActivity activity = (AddItemQuantityActivity) context;
          int qty = activity.getQuantityValue();
          String recipientNameText = activity.getRecipientNameEditText();
          String specialInsText = activity.getSpecialInstructionEditText();
          activity.saveQuantity(qty + "");
          activity.saveRecipient(recipientNameText);
          activity.saveSpecialInstruction(specialInsText);
                }

                // In a single-select group, the one other checked child is unchecked and its
                // modifiers cleared before the sub-screen opens.
                if (!isMultiSelectionEnable) {
                    clearPreviousSelectedIfMultiSelectionDisabled(parentGroupPosition, listPosition);
                }

        // The modifier list and the whole group list go through LargeDataHandler, and what it
        // returns is what goes into the extras. Before that, getUpdatedOptionGroupList writes the
        // check arrays into every option, forcing the tapped option to "true".
        Intent intent = new Intent(context, SubCategoryActivity.class);
        intent.putExtra("OptionsGroup",
            LargeDataHandler.get().setLargeData(getChild(parentGroupPosition, listPosition).getModifiers()));
        intent.putExtra("OptionsGroupPosition", parentGroupPosition);
        intent.putExtra("OptionsGroupChildPosition", listPosition);
        intent.putExtra("OptionsGroupFullList",
            LargeDataHandler.get().setLargeData(getUpdatedOptionGroupList(parentGroupPosition, listPosition)));
        intent.putExtra("MenuName", getChild(parentGroupPosition, listPosition).getName());
        intent.putExtra("isMultiSelectionEnable", isMultiSelectionEnable);
        intent.putExtra("SelectedGroupID", getGroup(parentGroupPosition).getId());
        intent.putExtra("SelectedChildID", getChild(parentGroupPosition, listPosition).getId());
        // The screen is started with request code 1 only for an AddItemQuantityActivity context;
        // for any other context the intent is built but never started.
        if (context instanceof AddItemQuantityActivity) {
                    AddItemQuantityActivity activity = (AddItemQuantityActivity) context;
          intent.putExtra("Store", activity.getStore());
          activity.startActivityForResult(intent, 1);
                }
                // The box is put back to unchecked, and no flag is set in childCheckStates on this
                // path.
                checkBox.setChecked(false);
            } else {
                // The option was checked: the stored flag is turned off (the tag true gives
                // !true), and the activity drops whatever it holds for this group and child.
                updateChildCheckBoxView(parentGroupPosition, listPosition, (Boolean)parentView.getTag(),
                        isMultiSelectionEnable);

                ((AddItemQuantityActivity)context).clearExistingItem(parentGroupPosition, listPosition);
            }

        } else {

            // Plain options toggle directly, using the pre-tap state from the row tag.
            updateChildCheckBoxView(parentGroupPosition, listPosition, (Boolean) parentView.getTag(),isMultiSelectionEnable);
        }
    }

    /**
     * <p>
     * Update data of Adapter, after that bind new update data and notify user if any modification done.
     * </p>
     * @param options Update Array List of option group and list of child of every group
     */
    public void notifyDataChanged(ArrayList<OptionGroup> options) {

        // The caller's list becomes the adapter's list, so later removals and insertions change
        // the caller's list as well.
        this.optionList = options;
        int parentPosition = 0;

        // Groups that carry option conditions leave the visible list and are parked in conditionalGroups
        // under each condition value. updateConditionItem puts them back when a matching option is
        // checked. The removal goes through the iterator of the list the caller passed, so the
        // caller's list loses these groups too.
        Iterator<OptionGroup> parentIterator = this.optionList.iterator();
        while (parentIterator.hasNext()) {
                OptionGroup group = parentIterator.next();

                if (group.getOptionConditionsItemList() != null) {

                    Iterator<List<OptionConditionsItem>> iterator = group.getOptionConditionsItemList().iterator();
                    while (iterator.hasNext()) {
                        List<OptionConditionsItem> conditionItems = iterator.next();
                        for (OptionConditionsItem option : conditionItems) {
                            // Every condition value in every inner list points to the same group,
                            // so one group may be parked under several keys.
                            conditionalGroups.put(new OptionItemInfo(option.getOptionValue(), parentPosition), group);
                          }
                    }
                    parentIterator.remove();
                }

            // Counts positions in the list as first passed, removed groups included, so each key's
            // pos is the group's original index. Example: for groups A, B (conditional), C, B is
            // parked with pos 1 and the visible list becomes A, C.
            parentPosition++;
        }
        notifyDataSetChanged();
    }

  @Override
  public int getGroupCount() {
    return optionList.size();
  }

  @Override
  public int getChildrenCount(int parentGroupPosition) {
    // Child count comes straight from the group's option list, which must be non-null.
    return optionList.get(parentGroupPosition).getOptions().size();
  }

  @Override
  public OptionGroup getGroup(int parentGroupPosition) {
    return optionList.get(parentGroupPosition);
  }

  @Override
  public Option getChild(int parentGroupPosition, int listPosition) {
    return optionList.get(parentGroupPosition).getOptions().get(listPosition);
  }

  @Override
  public long getGroupId(int parentGroupPosition) {
    // Ids are plain positions within the current list.
    return parentGroupPosition;
  }

  @Override
  public long getChildId(int parentGroupPosition, int listPosition) {
    return listPosition;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public View getGroupView(int parentGroupPosition, boolean isExpanded, View convertView,
      ViewGroup parent) {

    // Headers may be recycled views, so every header binding sets margins, font, colour and text
    // again.
    OptionGroup optionGroup = getGroup(parentGroupPosition);
        Log.d(TAG, " name: "+optionGroup.getDescription()+" , size: "+optionGroup.getOptionConditionsItemList());
    if (convertView == null) {
          convertView = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.add_item_header_list, parent, false);
    }
    View itemDividerView = convertView.findViewById(R.id.itemDividerView);
    TextView odItemsTextView = (TextView) convertView.findViewById(R.id.addItemBelowHeaderTextView);

    TextView addItemHeaderTextView = (TextView) convertView.findViewById(R.id.addItemHeaderTextView);
    ImageView upArrowIamgeView = (ImageView) convertView.findViewById(R.id.odModifierUpArrow);
    RelativeLayout contentLayout=(RelativeLayout)convertView.findViewById(R.id.contentLayout);
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
    // The content block gets the same side and vertical margins used for the child rows.
    layoutParams.setMargins(contentLayoutLeftRightSpace,contentLayoutTopSpace,contentLayoutLeftRightSpace,contentLayoutTopSpace);
    contentLayout.setLayoutParams(layoutParams);
    Utils.convertTextViewFont(context, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, addItemHeaderTextView);
    addItemHeaderTextView.setTextColor(context.getResources().getColor(R.color.secondary_color));
    addItemHeaderTextView.setText(optionGroup.getDescription());
    layoutParams = (RelativeLayout.LayoutParams)addItemHeaderTextView.getLayoutParams();
    layoutParams.setMargins(contentLayoutLeftRightSpace*0,contentLayoutTopSpace*0,contentLayoutLeftRightSpace*0,contentLayoutTopSpace*0);
    addItemHeaderTextView.setLayoutParams(layoutParams);
    layoutParams = (RelativeLayout.LayoutParams)odItemsTextView.getLayoutParams();
    layoutParams.setMargins(0,contentLayoutTopSpace/2,0,contentLayoutTopSpace/2);
    odItemsTextView.setLayoutParams(layoutParams);
    layoutParams = (RelativeLayout.LayoutParams)upArrowIamgeView.getLayoutParams();
    layoutParams.setMargins(contentLayoutLeftRightSpace*0,8,contentLayoutLeftRightSpace*0,contentLayoutTopSpace*0);
    // The arrow is a fixed 60 by 60 pixels, not scaled with the screen like the other sizes.
    layoutParams.width=60;
    layoutParams.height=60;
    upArrowIamgeView.setLayoutParams(layoutParams);
    // Open-dining headers show a comma-joined summary of the group's selected option names below
    // the title.
    if (context.getResources().getBoolean(R.bool.is_open_dining_enabled)){
      String childItemJoined =getJoinedChiledItem(optionList,parentGroupPosition);
      if (childItemJoined.length() == 0) {
        odItemsTextView.setVisibility(View.GONE);
        itemDividerView.setVisibility(View.GONE);
      }
      // Called only for its side effect of copying the check arrays into every option's checked
      // string; the summary above was built before this copy runs.
      getUpdatedOptionGroupList();
      // A collapsed header shows the summary, its divider and the down arrow; an expanded one
      // hides the summary and divider and shows the other arrow.
      if (!isExpanded) {
        odItemsTextView.setVisibility(View.VISIBLE);
        itemDividerView.setVisibility(View.VISIBLE);
        upArrowIamgeView.setImageResource(R.drawable.open_dining_item_modifier_down_arrow);
        odItemsTextView.setText(childItemJoined);
      }else {
        odItemsTextView.setVisibility(View.GONE );
        itemDividerView.setVisibility(View.GONE );
        upArrowIamgeView.setImageResource(R.drawable.open_dining_item_modifier_down_up_arrow);
      }
      // Empties the shared scratch list so the next header starts with no names.
      oditemsList.clear();
    }
    return convertView;
  }

  /**
   * Pizza groups list the names of options that have any pizza side set; other groups list names
   * whose checked string equals "true", ignoring case. Example: checked Cheese and Onion give
   * "Cheese, Onion". An empty group list gives "". Names are appended to oditemsList, so the
   * caller must clear it afterwards.
   */
  private String getJoinedChiledItem(List<OptionGroup> optionList,int parentGroupPosition){
      if (optionList.size() > 0) {
        if (optionList.get(parentGroupPosition).getCategoryType().equalsIgnoreCase("pizzaCustomisation")){
          for (int childPosition = 0; childPosition < optionList.get(parentGroupPosition).getOptions().size(); childPosition++) {
            if(!optionList.get(parentGroupPosition).getOptions().get(childPosition).getPizzaCustomizationSide().equalsIgnoreCase("")){
              oditemsList.add(optionList.get(parentGroupPosition).getOptions().get(childPosition).getName());
            }
          }
          return TextUtils.join(", ", oditemsList);
        }else {
          for (int childPosition = 0; childPosition < this.optionList.get(parentGroupPosition).getOptions().size(); childPosition++) {
            if (this.optionList.get(parentGroupPosition).getOptions().get(childPosition).getChecked().equalsIgnoreCase("true")) {
              oditemsList.add(this.optionList.get(parentGroupPosition).getOptions().get(childPosition).getName());
            }
          }
          return TextUtils.join(", ", oditemsList);
        }
      } else {
        return "";
      }
  }

  /**
   * Shifts check arrays up one key to open a slot for a group being shown again: every key from
   * parentGroupPosition on moves to key + 1, highest first, and the slot is left free for the caller.
   * Example, with keys 0, 1, 3 and parentGroupPosition 1: the arrays at 1 and 3 move to 2 and 4.
   */
  private void increaseGroupOptionPosition(int parentGroupPosition) {
    // The keys are copied into a TreeSet so the map can change while they are walked. Going
    // highest first means each array moves before the key below it lands on its slot; going in
    // ascending order with keys 1 and 2 and parentGroupPosition 1 would overwrite 2's array with
    // 1's.
    for (Integer key : new TreeSet<>(childCheckStates.keySet()).descendingSet()) {
      if (key >= parentGroupPosition) {
        childCheckStates.put(key + 1, childCheckStates.remove(key));
      }
    }
  }

  /**
   * Mirror of increaseGroupOptionPosition after a group is hidden: the caller removes the group's own
   * key first, then every key above parentGroupPosition moves down one, lowest first. Example, with
   * keys 0, 2, 3 left and parentGroupPosition 1: the arrays at 2 and 3 move to 1 and 2.
   */
  private void decreaseGroupOptionPosition(int parentGroupPosition) {
    // Lowest first, because the key just below is already free. With keys 0, 2 and 3, moving 2 to
    // 1 empties 2 before 3 moves into it.
    for (Integer key : new TreeSet<>(childCheckStates.keySet())) {
      if (key > parentGroupPosition) {
        childCheckStates.put(key - 1, childCheckStates.remove(key));
      }
    }
  }


    /**
     * Returns the first key whose condition value equals name, or null when none matches. The
     * order of a HashMap key set is not fixed, so if two keys share a name, either one may be
     * returned.
     */
    private OptionItemInfo findKey(String name) {
        Set<OptionItemInfo> keySet = conditionalGroups.keySet();
        for (OptionItemInfo key : keySet) {
            if (key.name.equals(name))
              return key;
        }
        return null;
    }

    /**
     * For each option of a single-select group, hides the conditional group it controls when it is
     * shown, drops that group's check array and moves the arrays of the groups after it down.
     */
    private void removePreviousItem(List<Option> selectedItems) {

        for (Option option : selectedItems) {

            // A missing key or a group that is not currently in the list both give -1, which skips
            // the removal.
            OptionItemInfo key = findKey(option.getName());
            int shownPosition = key == null ? -1 : optionList.indexOf(conditionalGroups.get(key));
            if (shownPosition >= 0) {
                // The array is removed before the shift so the arrays after it move down into its
                // key; then the group itself leaves the list, keeping keys and indexes aligned.
                childCheckStates.remove(shownPosition);
                decreaseGroupOptionPosition(shownPosition);
                optionList.remove(shownPosition);
            }
        }
        // Runs before updateConditionItem in the posted click handler, so a single-select group
        // first hides every group its options control, and the tapped option's group can then be
        // inserted again.
        notifyDataSetChanged();
    }

    /**
     * isConditionMet is the checkbox state read after the tap. When true, the parked group is
     * inserted; when false, it is removed if it is shown. Names with no parked group change
     * nothing.
     */
    private void updateConditionItem(String name, boolean isConditionMet) {
        OptionItemInfo key = findKey(name);

        if (key == null)
            return;

        if (isConditionMet) {
            // Inserts at the group's original index while that index fits, including index ==
            // size, which appends. Example: a visible size of 2 with pos 1 puts the group at index
            // 1; pos 5 appends it at the end.
            if (optionList.size() >= key.pos) {
                optionList.add(key.pos, conditionalGroups.get(key));
            }
            else {
                optionList.add(conditionalGroups.get(key));
            }

          // One false flag per option of the inserted group, or an empty array when the group or
          // its option list is null.
          boolean[] groupCheckStates = new boolean[conditionalGroups.get(key) != null && conditionalGroups.get(key).getOptions() != null ? conditionalGroups.get(key).getOptions().size() : 0];
          Arrays.fill(groupCheckStates, false);
          // Shift first, then put, so the new array lands in the freed slot (the group's place in
          // the list) and is not itself moved up.
          int shownPosition = optionList.indexOf(conditionalGroups.get(key));
          increaseGroupOptionPosition(shownPosition);
          childCheckStates.put(shownPosition, groupCheckStates);
        }
        else if (optionList.indexOf(conditionalGroups.get(key)) >= 0) {
            // Drops the shown group's array before shifting so the following arrays take its key.
            int shownPosition = optionList.indexOf(conditionalGroups.get(key));
            childCheckStates.remove(shownPosition);
            decreaseGroupOptionPosition(shownPosition);
            optionList.remove(shownPosition);
        }
        // Rebinds so headers and rows reflect the changed group list and shifted arrays.
        notifyDataSetChanged();
    }

  /**
   * Binds one of three layouts: the pizza row for open-dining pizza groups, the checkbox or
   * quantity row for other open-dining groups, and the checkbox or seek-bar row when open dining
   * is off. Views are recycled, so each branch sets again the visibility of the views it shows
   * (the pizza doubling switch only when doubling is allowed); the row's click listener is cleared
   * first.
   */
  @Override
  public View getChildView(final int parentGroupPosition, final int listPosition,
      boolean isLastChild, View convertView, ViewGroup parent) {

    final OptionGroup optionGroup = getGroup(parentGroupPosition);

    final Option option = getChild(parentGroupPosition, listPosition);

    if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_item_child_list, parent, false);
        }

     // Recycled rows may still carry a listener from a previous row; the pizza and quantity
     // layouts set no row listener, so one left over would fire for the wrong option.
     convertView.setOnClickListener(null);
     // The row itself is handed to updateCheckBoxUI, which reads the row tag as the pre-tap
     // checked state.
     final View finalConvertView = convertView;
    ConstraintLayout contentLayout;
    RelativeLayout pizzaLayout;
    TextView subCategoryName, subCategoryPrice, calTextView, outOfStockTextView;
    View itemDividerView;
    LinearLayout quantityLayout;
    ConstraintLayout.LayoutParams constraintLayoutParams;
    LinearLayout.LayoutParams layoutParams;

    contentLayout = (ConstraintLayout)convertView.findViewById(R.id.contentLayout);
    pizzaLayout = (RelativeLayout)convertView.findViewById(R.id.pizzaLayout);
    itemDividerView = convertView.findViewById(R.id.itemDividerView);
    quantityLayout = (LinearLayout) convertView.findViewById(R.id.quantityLayout);

    // The resource flag picks between the open-dining layouts and the seek bar or checkbox layout
    // at the else below.
    if(context.getResources().getBoolean(R.bool.is_open_dining_enabled)) {
      // Category type is compared ignoring case and must not be null.
      if (optionGroup.getCategoryType().equalsIgnoreCase("pizzaCustomisation")) {

        contentLayout.setVisibility(View.GONE);
        pizzaLayout.setVisibility(View.VISIBLE);

        TextView pizzaSubCategoryName = (TextView) convertView.findViewById(R.id.pizzaSubCategoryNameTextView);

        TextView pizzaSubCategoryPrice = (TextView) convertView.findViewById(R.id.pizzaSubCategoryPriceTextView);
        TextView pizzaCalTextView = (TextView) convertView.findViewById(R.id.pizzaCalTextView);
        TextView pizzaOutOfStockTextView = (TextView) convertView.findViewById(R.id.pizzaOutOfStockTextView);

        TextView normalTextView = (TextView)convertView.findViewById(R.id.normalTextView);
        TextView doubleTextView = (TextView)convertView.findViewById(R.id.doubleTextView);
        ImageView leftImageView = (ImageView)convertView.findViewById(R.id.leftImageview);
        ImageView fullImageView = (ImageView)convertView.findViewById(R.id.fullImageView);
        ImageView rightImageView = (ImageView)convertView.findViewById(R.id.rightImageView);
        LinearLayout doublingLayout = (LinearLayout)convertView.findViewById(R.id.doublingLayout);

        ConstraintLayout.LayoutParams pizzaLayoutParams = (ConstraintLayout.LayoutParams)pizzaLayout.getLayoutParams();
        pizzaLayoutParams.setMargins(contentLayoutLeftRightSpace,contentLayoutTopSpace,contentLayoutLeftRightSpace,contentLayoutTopSpace);
        pizzaLayout.setLayoutParams(pizzaLayoutParams);

        layoutParams = (LinearLayout.LayoutParams)normalTextView.getLayoutParams();
        layoutParams.setMargins(0,0,contentLayoutLeftRightSpace,0);
        normalTextView.setLayoutParams(layoutParams);
        normalTextView.setPadding(contentLayoutLeftRightSpace*2,contentLayoutTopSpace/2,contentLayoutLeftRightSpace*2,contentLayoutTopSpace/2);
        doubleTextView.setPadding(contentLayoutLeftRightSpace*2,contentLayoutTopSpace/2,contentLayoutLeftRightSpace*2,contentLayoutTopSpace/2);

        layoutParams = (LinearLayout.LayoutParams)fullImageView.getLayoutParams();
        layoutParams.setMargins(contentLayoutLeftRightSpace,0,contentLayoutLeftRightSpace,0);
        fullImageView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams doubleLayoutParams = (RelativeLayout.LayoutParams)doublingLayout.getLayoutParams();
        doubleLayoutParams.setMargins(0,contentLayoutTopSpace,0,0);
        doublingLayout.setLayoutParams(doubleLayoutParams);

        constraintLayoutParams = (ConstraintLayout.LayoutParams) itemDividerView.getLayoutParams();
        constraintLayoutParams.setMargins(contentLayoutLeftRightSpace, 0, contentLayoutLeftRightSpace, 0);

        itemDividerView.setLayoutParams(constraintLayoutParams);

        Utils.convertTextViewFont(context, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, pizzaSubCategoryName, pizzaSubCategoryPrice,pizzaOutOfStockTextView, pizzaCalTextView);

        pizzaSubCategoryName.setText(option.getName());

        // A zero cost hides the price; otherwise it shows PREFIX_COST, the amount from
        // Utils.convertToTwoDecimal and two trailing spaces.
        if (option.getCost()==0){

          pizzaSubCategoryPrice.setVisibility(View.GONE);

        }else {

          pizzaSubCategoryPrice.setVisibility(View.VISIBLE);
          pizzaSubCategoryPrice.setText(PREFIX_COST+Utils.convertToTwoDecimal(option.getCost())+"  ");

        }


        // The calorie line shows only when calories are enabled and at least one bound is
        // non-empty. With both present, base, separator and max are joined, for example "200", "-"
        // and "400" give "200-400". With only one present, that value is used. If the string
        // resource's format does not accept a String argument, IllegalFormatConversionException is
        // caught and the unformatted resource text is shown.
        if ((isCaloriesEnabled) && (!TextUtils.isEmpty(option.getBaseCalories()) || !TextUtils.isEmpty(option.getMaxCalories()))) {

          String message;

          pizzaCalTextView.setVisibility(View.VISIBLE);

          String baseCals = option.getBaseCalories();
          String maxCals = option.getMaxCalories();
          String calsDesc = baseCals + option.getCaloriesSeparator() + maxCals;
          if (baseCals != null && baseCals.length() > 0 && (maxCals != null && maxCals.length() > 0)) {
            try {
              message = context.getResources().getString(R.string.menu_item_adds_calories_text, calsDesc);
            } catch (IllegalFormatConversionException ex) {
              message = context.getResources().getString(R.string.menu_item_adds_calories_text);
            }
          } else if (baseCals != null && baseCals.length() > 0) {
            try {
              message = context.getResources().getString(R.string.menu_item_adds_calories_text, baseCals);
            } catch (IllegalFormatConversionException ex) {
              message = context.getResources().getString(R.string.menu_item_adds_calories_text);
            }
          } else if (maxCals != null && maxCals.length() > 0) {
            try {
              message = context.getResources().getString(R.string.menu_item_adds_calories_text, maxCals);
            } catch (IllegalFormatConversionException ex) {
              message = context.getResources().getString(R.string.menu_item_adds_calories_text);
            }
          } else {
            message = "";
          }

          pizzaCalTextView.setText(message);
        }else {
          pizzaCalTextView.setVisibility(View.GONE);
        }

        //check if every product is in-stock.
        if (!option.getAvailability().isAlways()) {

          pizzaOutOfStockTextView.setVisibility(View.VISIBLE);

        } else {
          pizzaOutOfStockTextView.setVisibility(View.GONE);
        }

        // Refreshes the side labels for this row's group before the option's side is compared
        // against them.
        findPizzaGroup(optionGroup);

        // Sides are matched ignoring case against the current labels and the literal "whole". The
        // matching picture gets its selected drawable, and the doubling switch appears only when
        // the group allows doubling. No side hides the switch.
        if (getChild(parentGroupPosition, listPosition).getPizzaCustomizationSide().equalsIgnoreCase(pizzaLeftCustomizationSideName)) {

          leftImageView.setBackgroundResource(R.drawable.pizza_left_selected);
          fullImageView.setBackgroundResource(R.drawable.pizza_whole_default);
          rightImageView.setBackgroundResource(R.drawable.pizza_right_default);
          if (optionGroup.isPizzaAllowDoubling()) {
            doublingLayout.setVisibility(View.VISIBLE);
          }
        } else if (getChild(parentGroupPosition, listPosition).getPizzaCustomizationSide().equalsIgnoreCase("whole")) {

          leftImageView.setBackgroundResource(R.drawable.pizza_left_default);
          fullImageView.setBackgroundResource(R.drawable.pizza_whole_selected);
          rightImageView.setBackgroundResource(R.drawable.pizza_right_default);
          if (optionGroup.isPizzaAllowDoubling()) {
            doublingLayout.setVisibility(View.VISIBLE);
          }
        } else if (getChild(parentGroupPosition, listPosition).getPizzaCustomizationSide().equalsIgnoreCase(pizzaRightCustomizationSideName)) {

          leftImageView.setBackgroundResource(R.drawable.pizza_left_default);
          fullImageView.setBackgroundResource(R.drawable.pizza_whole_default);
          rightImageView.setBackgroundResource(R.drawable.pizza_right_selected);
          if (optionGroup.isPizzaAllowDoubling()) {
            doublingLayout.setVisibility(View.VISIBLE);
          }
        } else {

          leftImageView.setBackgroundResource(R.drawable.pizza_left_default);
          fullImageView.setBackgroundResource(R.drawable.pizza_whole_default);
          rightImageView.setBackgroundResource(R.drawable.pizza_right_default);
          doublingLayout.setVisibility(View.GONE);
        }

        // Only "double", ignoring case, highlights the double button; any other value, including
        // "normal", highlights normal.
        if (getChild(parentGroupPosition, listPosition).getDoublingOption().equalsIgnoreCase("double")) {

          doubleTextView.setTextColor(context.getResources().getColor(R.color.high_contrast_color));
          doubleTextView.setBackgroundResource(R.drawable.od_order_type_enabled);
          normalTextView.setTextColor(context.getResources().getColor(R.color.secondary_color));
          normalTextView.setBackgroundResource(R.drawable.od_order_type_disable);
        } else {
          normalTextView.setTextColor(context.getResources().getColor(R.color.high_contrast_color));
          normalTextView.setBackgroundResource(R.drawable.od_order_type_enabled);
          doubleTextView.setTextColor(context.getResources().getColor(R.color.secondary_color));
          doubleTextView.setBackgroundResource(R.drawable.od_order_type_disable);
        }

        // The side names are fields, so a tap sets them again from this row's group before
        // reading them. Tapping the side already chosen clears it and resets doubling to
        // "normal". Any other tap selects that side.
        leftImageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            findPizzaGroup(optionGroup);

            if (getChild(parentGroupPosition, listPosition).getPizzaCustomizationSide().equalsIgnoreCase(pizzaLeftCustomizationSideName)) {

              getChild(parentGroupPosition, listPosition).setPizzaCustomizationSide("");
              getChild(parentGroupPosition, listPosition).setDoublingOption("normal");
            } else {
              getChild(parentGroupPosition, listPosition).setPizzaCustomizationSide(pizzaLeftCustomizationSideName);
            }
            notifyDataSetChanged();
          }
        });

        fullImageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            // Whole uses the fixed value "whole", so unlike the left and right taps it needs no
            // label refresh first.
            if (getChild(parentGroupPosition, listPosition).getPizzaCustomizationSide().equalsIgnoreCase("whole")) {

              getChild(parentGroupPosition, listPosition).setPizzaCustomizationSide("");
              getChild(parentGroupPosition, listPosition).setDoublingOption("normal");
            } else {
              getChild(parentGroupPosition, listPosition).setPizzaCustomizationSide("whole");
            }
            notifyDataSetChanged();
          }
        });

        rightImageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            findPizzaGroup(optionGroup);

            if (getChild(parentGroupPosition, listPosition).getPizzaCustomizationSide().equalsIgnoreCase(pizzaRightCustomizationSideName)) {

              getChild(parentGroupPosition, listPosition).setPizzaCustomizationSide("");
              getChild(parentGroupPosition, listPosition).setDoublingOption("normal");
            } else {
              getChild(parentGroupPosition, listPosition).setPizzaCustomizationSide(pizzaRightCustomizationSideName);
            }
            notifyDataSetChanged();
          }
        });

        // The doubling buttons update the option and recolour both buttons in place without
        // rebinding the list.
        normalTextView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            getChild(parentGroupPosition, listPosition).setDoublingOption("normal");
            normalTextView.setTextColor(context.getResources().getColor(R.color.high_contrast_color));
            normalTextView.setBackgroundResource(R.drawable.od_order_type_enabled);
            doubleTextView.setTextColor(context.getResources().getColor(R.color.secondary_color));
            doubleTextView.setBackgroundResource(R.drawable.od_order_type_disable);
          }
        });

        doubleTextView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            getChild(parentGroupPosition, listPosition).setDoublingOption("double");
            doubleTextView.setTextColor(context.getResources().getColor(R.color.high_contrast_color));
            doubleTextView.setBackgroundResource(R.drawable.od_order_type_enabled);
            normalTextView.setTextColor(context.getResources().getColor(R.color.secondary_color));
            normalTextView.setBackgroundResource(R.drawable.od_order_type_disable);
          }
        });

      }else {

        // Non-pizza open-dining rows show either plus and minus quantity controls or a checkbox,
        // depending on the group.
        contentLayout.setVisibility(View.VISIBLE);
        pizzaLayout.setVisibility(View.GONE);

        subCategoryName = (TextView) convertView.findViewById(R.id.subCategoryNameTextView);
        subCategoryPrice = (TextView) convertView.findViewById(R.id.subCategoryPriceTextView);
        calTextView = (TextView) convertView.findViewById(R.id.calTextView);
        outOfStockTextView = (TextView) convertView.findViewById(R.id.outOfStockTextView);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

        layoutParams = (LinearLayout.LayoutParams) checkBox.getLayoutParams();
        layoutParams.width = checkBoxWidth;
        layoutParams.height = checkBoxHeight;
        checkBox.setLayoutParams(layoutParams);

        constraintLayoutParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        constraintLayoutParams.setMargins(contentLayoutLeftRightSpace,contentLayoutTopSpace,contentLayoutLeftRightSpace,contentLayoutTopSpace);
        contentLayout.setLayoutParams(constraintLayoutParams);

        ConstraintLayout.LayoutParams dividerLayoutParams = (ConstraintLayout.LayoutParams) itemDividerView.getLayoutParams();
        dividerLayoutParams.setMargins(contentLayoutLeftRightSpace, 0, contentLayoutLeftRightSpace, 0);

        itemDividerView.setLayoutParams(dividerLayoutParams);

        Utils.convertTextViewFont(context, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, subCategoryName, subCategoryPrice,outOfStockTextView, calTextView);

        subCategoryName.setText(option.getName());

        final ImageView minusButtonImageView = (ImageView) convertView.findViewById(R.id.minusButtonImageView);
        final TextView quantityValueTextView = (TextView) convertView.findViewById(R.id.quantityValueTextView);
        final ImageView plusButtonImageView = (ImageView) convertView.findViewById(R.id.plusButtonImageView);
        layoutParams = (LinearLayout.LayoutParams)minusButtonImageView.getLayoutParams();
        layoutParams.setMargins(decrementButtonRightSpace,incrementButtonTopSpace,decrementButtonRightSpace,incrementButtonTopSpace);
        layoutParams.width=slideMenuWidth;
        layoutParams.height=slideMenuHeight;
        minusButtonImageView.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams)quantityValueTextView.getLayoutParams();
        layoutParams.setMargins(0,incrementButtonTopSpace,decrementButtonRightSpace,incrementButtonTopSpace);
        quantityValueTextView.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams)plusButtonImageView.getLayoutParams();
        layoutParams.setMargins(0,incrementButtonTopSpace,0,incrementButtonTopSpace);
        layoutParams.width=slideMenuWidth;
        layoutParams.height=slideMenuHeight;
        plusButtonImageView.setLayoutParams(layoutParams);

        // This layout shows the option's price, while the pizza and non-open-dining layouts show
        // its cost.
        if (option.getPrice() == 0) {

          subCategoryPrice.setVisibility(View.GONE);

        } else {

          subCategoryPrice.setVisibility(View.VISIBLE);
          subCategoryPrice.setText(PREFIX_COST + Utils.convertToTwoDecimal(option.getPrice()) + "  ");
        }

        if ((isCaloriesEnabled) && (!TextUtils.isEmpty(option.getBaseCalories()) || !TextUtils.isEmpty(option.getMaxCalories()))) {

          String message;

          calTextView.setVisibility(View.VISIBLE);

          String baseCals = option.getBaseCalories();
          String maxCals = option.getMaxCalories();
          String calsDesc = baseCals + option.getCaloriesSeparator() + maxCals;
          if (baseCals != null && baseCals.length() > 0 && (maxCals != null && maxCals.length() > 0)) {
            try {
              message = context.getResources().getString(R.string.menu_item_adds_calories_text, calsDesc);
            } catch (IllegalFormatConversionException ex) {
              message = context.getResources().getString(R.string.menu_item_adds_calories_text);
            }
          } else if (baseCals != null && baseCals.length() > 0) {
            try {
              message = context.getResources().getString(R.string.menu_item_adds_calories_text, baseCals);
            } catch (IllegalFormatConversionException ex) {
              message = context.getResources().getString(R.string.menu_item_adds_calories_text);
            }
          } else if (maxCals != null && maxCals.length() > 0) {
            try {
              message = context.getResources().getString(R.string.menu_item_adds_calories_text, maxCals);
            } catch (IllegalFormatConversionException ex) {
              message = context.getResources().getString(R.string.menu_item_adds_calories_text);
            }
          } else {
            message = "";
          }

          calTextView.setText(message);
        }else {
          calTextView.setVisibility(View.GONE);
        }

        // Quantity groups keep their count in the option itself, and no check array is created for
        // them.
        if(optionGroup.isQuantities()){
          quantityLayout.setVisibility(View.VISIBLE);
          checkBox.setVisibility(View.GONE);
          quantityValueTextView.setText(String.valueOf(option.getCurrentQuantity()));
          outOfStockTextView.setVisibility(option.getAvailability().isAlways() ? View.GONE : View.VISIBLE);
          minusButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              int quantity;
              // An empty label counts as 0. Minus stops at 0, so the count never goes below zero;
              // for example 2 becomes 1 and setCurrentQuantity(1) is stored. Only the minus button
              // has this floor.
              if(TextUtils.isEmpty(quantityValueTextView.getText().toString())){
                quantity=0;
              }else{
                quantity=Integer.parseInt(quantityValueTextView.getText().toString());
              }
              if(quantity>0){
                quantityValueTextView.setText(String.valueOf(--quantity));
                getChild(parentGroupPosition,listPosition).setCurrentQuantity(Integer.valueOf(quantityValueTextView.getText().toString()));
              }
            }
          });
          plusButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              int quantity;
              if(TextUtils.isEmpty(quantityValueTextView.getText().toString())){
                quantity=0;
              }else{
                quantity=Integer.parseInt(quantityValueTextView.getText().toString());
              }
              // Plus increments with no upper bound in this code, for example 3 becomes 4, and
              // stores the new value on the option.
              quantityValueTextView.setText(String.valueOf(++quantity));
              getChild(parentGroupPosition,listPosition).setCurrentQuantity(Integer.valueOf(quantityValueTextView.getText().toString()));
            }
          });
        }else{
          quantityLayout.setVisibility(View.GONE);
          checkBox.setVisibility(View.VISIBLE);
          boolean isProductAlwaysAvailable = option.getAvailability().isAlways();

          outOfStockTextView.setVisibility(isProductAlwaysAvailable ? View.GONE : View.VISIBLE);
          // Unavailable options hide the checkbox and show the out-of-stock label instead.
          checkBox.setVisibility(isProductAlwaysAvailable ? View.VISIBLE : View.GONE);

          if (isProductAlwaysAvailable) {

            // The first checkbox row bound for a group creates its array, sized to the group's
            // child count. A default option is pre-checked only while the default-modifier
            // resource is on and no child of the group has been tapped. The checkbox tag is set to
            // true on that path.
            if (!childCheckStates.containsKey(parentGroupPosition)) {
              boolean getChecked[] = new boolean[getChildrenCount(parentGroupPosition)];
              childCheckStates.put(parentGroupPosition, getChecked);

              if (context.getResources().getBoolean(R.bool.is_default_modifier_enable) && getChild(parentGroupPosition, listPosition).isDefault() && !optionGroup.isChildClicked()) {
                getChecked[listPosition] = true;
                checkBox.setChecked(true);
                checkBox.setTag(true);
              } else {
                checkBox.setChecked(getChecked[listPosition]);
              }
            } else {
              // Existing arrays get the same default rule, so defaults are marked again on every
              // bind until the group's first tap sets childClicked.
              boolean[] getChecked = childCheckStates.get(parentGroupPosition);
              Log.d(TAG, " Child default: "+getChild(parentGroupPosition, listPosition).isDefault()+" tag null: "+(null == checkBox.getTag())+" ,group position: "+parentGroupPosition+" ,child position: "+listPosition);
              if (checkBox.getTag()!=null) {
                Log.d(TAG, " Tag object: "+checkBox.getTag());
              }
              if (context.getResources().getBoolean(R.bool.is_default_modifier_enable) && getChild(parentGroupPosition, listPosition).isDefault() && !optionGroup.isChildClicked()) {
                getChecked[listPosition] = true;
                checkBox.setChecked(true);
                checkBox.setTag(true);
              } else {
                checkBox.setChecked(getChecked[listPosition]);
              }
            }

            String maxSelectionCount = getGroup(parentGroupPosition).getMaxSelects();
            Log.d(TAG, " Group name: "+getGroup(parentGroupPosition).getDescription()+" Is mandatory: "+getGroup(parentGroupPosition).isMandatory()+" The max selection is: "+maxSelectionCount);
            // A group is multi-select only when it is not mandatory and its max selects is empty,
            // "null" or parses to anything but 1. Examples: any mandatory group gives single;
            // optional with "1" gives single; optional with "3" gives multi.
            boolean isMultiSelectionEnable = !getGroup (parentGroupPosition).isMandatory() && (TextUtils.isEmpty(maxSelectionCount) || maxSelectionCount
                .equalsIgnoreCase("null") || Utils
                .parseInt(maxSelectionCount) != 1);

            checkBox.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                // Marking the group as clicked stops default options from being re-checked on
                // later binds.
                optionGroup.setChildClicked(true);
                updateCheckBoxUI(finalConvertView, checkBox, parentGroupPosition, listPosition, isMultiSelectionEnable);
                final boolean finalIsMultiSelectionEnable = isMultiSelectionEnable;

                // The posted runnable runs after updateCheckBoxUI returns. In single-select groups
                // it first hides every conditional group the group's options control, then shows
                // this option's group when the box is checked.
                checkBox.post(new Runnable() {
                  public void run() {
                    if (!finalIsMultiSelectionEnable) {
                      removePreviousItem(optionGroup.getOptions());
                    }

                    updateConditionItem(option.getName(), checkBox.isChecked());
                  }
                });

              }
            });

            // A tap anywhere on the row does exactly what a tap on the checkbox does.
            View.OnClickListener onClickListener = new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                optionGroup.setChildClicked(true);
                updateCheckBoxUI(finalConvertView, checkBox, parentGroupPosition, listPosition, isMultiSelectionEnable);

                final boolean finalIsMultiSelectionEnable = isMultiSelectionEnable;
                checkBox.post(new Runnable() {
                  public void run() {
                    if (!finalIsMultiSelectionEnable) {
                      removePreviousItem(optionGroup.getOptions());
                    }

                    updateConditionItem(option.getName(), checkBox.isChecked());
                  }
                });
              }
            };

            convertView.setOnClickListener(onClickListener);

          } else {

            // Binding an unavailable child creates the group's array only when it is missing.
            if (!childCheckStates.containsKey(parentGroupPosition)) {
              childCheckStates.put(parentGroupPosition, new boolean[getChildrenCount(parentGroupPosition)]);
            }

          }

          // Stores the bound checked state on the row so updateCheckBoxUI can read it as the state
          // before the next tap.
          convertView.setTag(checkBox.isChecked());
        }
      }
    }else{
      // Rows here show either a seek bar for choice quantities or a checkbox. Out-of-stock options
      // are marked by a suffix on the name instead of the label.
      contentLayout.setVisibility(View.VISIBLE);
      quantityLayout.setVisibility(View.GONE);
      pizzaLayout.setVisibility(View.GONE);
      subCategoryName = (TextView) convertView.findViewById(R.id.subCategoryNameTextView);
      subCategoryPrice = (TextView) convertView.findViewById(R.id.subCategoryPriceTextView);
      calTextView = (TextView) convertView.findViewById(R.id.calTextView);
      outOfStockTextView = (TextView) convertView.findViewById(R.id.outOfStockTextView);
      final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

      layoutParams = (LinearLayout.LayoutParams) checkBox.getLayoutParams();
      layoutParams.width = checkBoxWidth;
      layoutParams.height = checkBoxHeight;
      checkBox.setLayoutParams(layoutParams);

      constraintLayoutParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
      constraintLayoutParams.setMargins(contentLayoutLeftRightSpace,contentLayoutTopSpace,contentLayoutLeftRightSpace,contentLayoutTopSpace);
      contentLayout.setLayoutParams(constraintLayoutParams);

      ConstraintLayout.LayoutParams dividerLayoutParams = (ConstraintLayout.LayoutParams) itemDividerView.getLayoutParams();
      dividerLayoutParams.setMargins(contentLayoutLeftRightSpace, 0, contentLayoutLeftRightSpace, 0);

      itemDividerView.setLayoutParams(dividerLayoutParams);

      //Set Quantity level
      AppCompatTextView minQtyValue = (AppCompatTextView) convertView.findViewById(R.id.minValue);
      AppCompatTextView maxQtyValue = (AppCompatTextView) convertView.findViewById(R.id.maxValue);
      AppCompatTextView choiceQuantityText = (AppCompatTextView) convertView.findViewById(R.id.choiceQuantityText);

      Utils.convertTextViewFont(context, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, subCategoryName, subCategoryPrice,outOfStockTextView, calTextView);
      Utils.convertTextViewFont(context, Utils.PRIMARY_FONT_TYPE, minQtyValue, maxQtyValue, choiceQuantityText);

      subCategoryName.setTextColor(context.getResources().getColor(R.color.secondary_color));
      AppCompatSeekBar seekBar = (AppCompatSeekBar) convertView.findViewById(R.id.seekbar);

      calTextView.setTextColor(context.getResources().getColor(R.color.low_contrast_color));
      subCategoryPrice.setTextColor(context.getResources().getColor(R.color.low_contrast_color));
      ConstraintLayout choiceLayout = (ConstraintLayout) convertView.findViewById(R.id.choiceLayout);

      if (option.getCost() == 0) {

        subCategoryPrice.setVisibility(View.GONE);

      } else {

        subCategoryPrice.setVisibility(View.VISIBLE);
        // This layout wraps the cost in parentheses with "+ $" in front.
        subCategoryPrice.setText("(+ $" + Utils.convertToTwoDecimal(option.getCost()) + ")  ");
      }

      if ((isCaloriesEnabled) && (!TextUtils.isEmpty(option.getBaseCalories()) || !TextUtils.isEmpty(option.getMaxCalories()))) {

        String message;

        calTextView.setVisibility(View.VISIBLE);

        String baseCals = option.getBaseCalories();
        String maxCals = option.getMaxCalories();
        String calsDesc = baseCals + option.getCaloriesSeparator() + maxCals;
        if (baseCals != null && baseCals.length() > 0 && (maxCals != null && maxCals.length() > 0)) {
          try {
            message = context.getResources().getString(R.string.menu_item_adds_calories_text, calsDesc);
          } catch (IllegalFormatConversionException ex) {
            message = context.getResources().getString(R.string.menu_item_adds_calories_text);
          }
        } else if (baseCals != null && baseCals.length() > 0) {
          try {
            message = context.getResources().getString(R.string.menu_item_adds_calories_text, baseCals);
          } catch (IllegalFormatConversionException ex) {
            message = context.getResources().getString(R.string.menu_item_adds_calories_text);
          }
        } else if (maxCals != null && maxCals.length() > 0) {
          try {
            message = context.getResources().getString(R.string.menu_item_adds_calories_text, maxCals);
          } catch (IllegalFormatConversionException ex) {
            message = context.getResources().getString(R.string.menu_item_adds_calories_text);
          }
        } else {
          message = "";
        }

        calTextView.setText(message);
      }else {
        calTextView.setVisibility(View.GONE);
      }
      boolean isProductAlwaysAvailable = option.getAvailability().isAlways();

      // The out-of-stock label stays hidden in this layout; the name suffix at the out-of-stock
      // branch marks those rows instead.
      outOfStockTextView.setVisibility(View.GONE);
      checkBox.setVisibility(isProductAlwaysAvailable ? View.VISIBLE : View.GONE);
      choiceLayout.setVisibility(isProductAlwaysAvailable ? View.VISIBLE : View.GONE);
      choiceQuantityText.setVisibility(isProductAlwaysAvailable ? View.VISIBLE : View.GONE);

      if(isProductAlwaysAvailable) {

        subCategoryName.setText(option.getName());
        // Choice-quantity groups replace the checkbox with the seek bar, min label "0" and current
        // value. The empty row listener gives row taps no effect.
        if(optionGroup.isSupportsChoiceQuantities()){

              checkBox.setVisibility(View.GONE);
              choiceLayout.setVisibility(View.VISIBLE);
              choiceQuantityText.setVisibility(View.VISIBLE);
              minQtyValue.setText("0");
          seekBarFunctionality(seekBar, optionGroup, option,maxQtyValue, choiceQuantityText);
              convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
              });

        }else {

          checkBox.setVisibility(View.VISIBLE);

          choiceLayout.setVisibility(View.GONE);
          choiceQuantityText.setVisibility(View.GONE);

          // Same lazy array creation and default pre-check as the open-dining checkbox rows.
          if (!childCheckStates.containsKey(parentGroupPosition)) {
            boolean getChecked[] = new boolean[getChildrenCount(parentGroupPosition)];
            childCheckStates.put(parentGroupPosition, getChecked);

            if (context.getResources().getBoolean(R.bool.is_default_modifier_enable) && getChild(parentGroupPosition, listPosition).isDefault() && !optionGroup.isChildClicked()) {
              getChecked[listPosition] = true;
              checkBox.setChecked(true);
              checkBox.setTag(true);
            } else {
              checkBox.setChecked(getChecked[listPosition]);
            }
          } else {
            boolean[] getChecked = childCheckStates.get(parentGroupPosition);
            Log.d(TAG, " Child default: "+getChild(parentGroupPosition, listPosition).isDefault()+" tag null: "+(null == checkBox.getTag())+" ,group position: "+parentGroupPosition+" ,child position: "+listPosition);
            if (checkBox.getTag()!=null) {
              Log.d(TAG, " Tag object: "+checkBox.getTag());
            }
            if (context.getResources().getBoolean(R.bool.is_default_modifier_enable) && getChild(parentGroupPosition, listPosition).isDefault() && !optionGroup.isChildClicked()) {
              getChecked[listPosition] = true;
              checkBox.setChecked(true);
              checkBox.setTag(true);
            } else {
              checkBox.setChecked(getChecked[listPosition]);
            }
          }

          String maxSelectionCount = getGroup(parentGroupPosition).getMaxSelects();
          Log.d(TAG, " Group name: "+getGroup(parentGroupPosition).getDescription()+" Is mandatory: "+getGroup(parentGroupPosition).isMandatory()+" The max selection is: "+maxSelectionCount);
          final boolean isMultiSelectionEnable = !getGroup (parentGroupPosition).isMandatory() && (TextUtils.isEmpty(maxSelectionCount) || maxSelectionCount
                  .equalsIgnoreCase("null") || Utils
                  .parseInt(maxSelectionCount) != 1);

          // Unlike the open-dining checkbox rows, taps here only toggle; conditional groups are
          // not shown or hidden.
          checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              optionGroup.setChildClicked(true);
              updateCheckBoxUI(finalConvertView, checkBox, parentGroupPosition, listPosition, isMultiSelectionEnable);
            }
          });

          convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              optionGroup.setChildClicked(true);
              updateCheckBoxUI(finalConvertView, checkBox, parentGroupPosition, listPosition, isMultiSelectionEnable);
            }
          });
        }
      }else {

        // The out-of-stock label text is appended to the option name.
        subCategoryName.setText(option.getName()+
                context.getResources().getString(R.string.out_of_stock_label));

        // Unavailable children create the array only when it is missing.
        if (childCheckStates != null && !childCheckStates.containsKey(parentGroupPosition)) {
          boolean getChecked[] = new boolean[getChildrenCount(parentGroupPosition)];
          childCheckStates.put(parentGroupPosition, getChecked);
        }
      }

      // Stores the bound checked state on the row for the next tap, as in the open-dining branch.
      convertView.setTag(checkBox.isChecked());
    }

    return convertView;
  }

    private void seekBarFunctionality(final AppCompatSeekBar seekBar, final OptionGroup optionGroup,final Option option,AppCompatTextView maxQtyValue, final AppCompatTextView choiceQuantityText) {
        // Choice-quantity bounds arrive as strings. Missing or unparsable values are logged and
        // keep their defaults: 0 for max and min, 1 for the increment.
        final String maxChoiceQuantity = optionGroup.getMaxChoiceQuantity();
        String minChoiceQuantity = optionGroup.getMinChoiceQuantity();
        String choiceQuantityIncrement = optionGroup.getChoicequantityincrement();
        int maxQuantity = 0, minQuantity = 0, increment = 1;

        if (maxChoiceQuantity != null) {
          try {
            maxQuantity = Integer.parseInt(optionGroup.getMaxChoiceQuantity());
          } catch (Exception e) {
            Log.e(TAG, "getChildView: ", e);
          }
        }

        if (minChoiceQuantity != null) {
          try {
            minQuantity = Integer.parseInt(optionGroup.getMinChoiceQuantity());
          } catch (Exception e) {
            Log.e(TAG, "getChildView: ", e);
          }
        }

        if (choiceQuantityIncrement != null) {
          try {
            increment = Integer.parseInt(optionGroup.getChoicequantityincrement());
          } catch (Exception e) {
            Log.e(TAG, "getChildView: ", e);
          }
        }

        int maxSelects = 0;

        int minSelects = 0;
        boolean mandatory =  optionGroup.isMandatory();
        String maxSelectsValue = optionGroup.getMaxSelects();
        String minSelectsValue = optionGroup.getMinSelects();

        // Selection limits default to 0 when missing or not numeric.
        try {
          maxSelects = maxSelectsValue != null ?  Integer.parseInt(maxSelectsValue) : 0;
        } catch (NumberFormatException e) {
          maxSelects = 0;
        }

        try {
          minSelects = minSelectsValue != null ? Integer.parseInt(minSelectsValue) : 0;
        } catch (NumberFormatException e) {
          minSelects = 0;
        }

        // Only one option of the group may hold a quantity when the group is mandatory with max
        // selects 1 or 0, or when max and min selects are both 1. Examples: mandatory with max "0"
        // gives true; optional with max "1" and min "0" gives false.
        final boolean isToSelectOne = ((mandatory && (maxSelects == 1 || maxSelects == 0)) || (maxSelects == 1 && minSelects == 1));


        maxQtyValue.setText(String.valueOf(maxQuantity));
        // The bar runs from 0 to maxQuantity, so a missing max leaves it fixed at 0.
        seekBar.setMax(maxQuantity);
        seekBar.incrementProgressBy(increment);
        // Before the group's first interaction, a default option starts at one increment and is
        // marked checked. For example, an increment of 2 sets progress and choice quantity to 2.
        // Otherwise the stored choice quantity is restored.
        if (!optionGroup.isChildClicked() && option.isDefault() && context.getResources().getBoolean(R.bool.is_default_modifier_enable)) {
          seekBar.setProgress(increment);
          option.setChoiceQuantity(increment);
          option.setChecked("true");
        } else {
          seekBar.setProgress(option.getChoiceQuantity());
        }
        choiceQuantityText.setText(String.valueOf(option.getChoiceQuantity()));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

          @Override
          public void onProgressChanged(SeekBar seek,
                                        int progress, boolean fromUser) {
            Log.d(TAG, "onProgressChanged: "+progress);
          }

          @Override
          public void onStartTrackingTouch(SeekBar seek) {
            Log.d(TAG, "onStartTrackingTouch: "+seek.getProgress());
          }

          @Override
          public void onStopTrackingTouch(SeekBar seek) {
            // Changes are committed only when the drag is released; the other two callbacks just
            // log.
            Log.d(TAG, "onStopTrackingTouch: "+seek.getProgress());

            int progress = seek.getProgress();
            boolean toUpdate = false;

            // In one-choice groups, if any other option (compared by identity) already holds a
            // quantity above 0, this bar snaps back to 0. Example: A holds 1 and B is dragged to
            // 2, so B is reset to 0 and the dialog explains why.
            if (isToSelectOne) {

              List<Option> options = optionGroup.getOptions();

              if (options != null) {

                for (Option other : options) {

                  if ((other != option) && (other.getChoiceQuantity() > 0)) {
                    toUpdate = true;
                    break;
                  }

                }
              }

              if (toUpdate) {
                seek.setProgress(0);
                progress = 0;
              }

            }

            // The option stores the final value, and its checked string is "true" exactly when
            // that value is above 0.
            option.setChoiceQuantity(progress);

            if (progress > 0) {
              option.setChecked("true");
            } else {
              option.setChecked("false");
            }

            // Marks the group as clicked so a default option is not set again on the next bind,
            // then updates the label and tells the listener.
            optionGroup.setChildClicked(true);
            choiceQuantityText.setText(String.valueOf(progress));

            if (onItemSelectedListener != null) {
              onItemSelectedListener.onItemsChanged();
            }

            if (toUpdate) {
              // The dialog text is fixed to one to one options and names the group by its
              // description.
              String message = "Please select between 1 and 1 options for "+optionGroup.getDescription();
              Utils.showValidSelectionDialog(context, message);
            }

          }

        });

    }

  @Override
  public boolean isChildSelectable(int arg0, int arg1) {
    return true;
  }

    /**
     * Resets the side labels, then looks up the group's description in pizzaGroupsNames. A column
     * name containing "left" (lowercased) becomes the left label; otherwise one containing "right"
     * becomes the right label. Example: names "Left Half" and "Right Half" give those two labels,
     * which option sides are then matched against ignoring case.
     */
    private void findPizzaGroup(OptionGroup optionGroup) {

        //set Default Pizza Group name
        pizzaLeftCustomizationSideName = "left";
        pizzaRightCustomizationSideName = "right";

        String optionGroupKey = optionGroup.getDescription();

        if (!TextUtils.isEmpty(optionGroupKey) && pizzaGroupsNames.containsKey(optionGroupKey)) {

            List<String> pizzaColumnNames = pizzaGroupsNames.get(optionGroup.getDescription());

            if (pizzaColumnNames != null) {

                for (String groupName : pizzaColumnNames) {

                    if (groupName.toLowerCase().contains(pizzaLeftCustomizationSideName)) {
                        pizzaLeftCustomizationSideName = groupName;
                    } else if (groupName.toLowerCase().contains(pizzaRightCustomizationSideName)) {
                        pizzaRightCustomizationSideName = groupName;
                    }

                }
            }
        }
    }

  /**
   * isChecked is the state before the tap when called from updateCheckBoxUI. Single-select sets
   * the tapped flag to !isChecked and clears all others. Example: [true, false, false] with a tap
   * on 2 and isChecked false becomes [false, false, true]. With OLO on, the modifiers of the last
   * other checked child are also cleared. Multi-select flips only the tapped flag.
   */
  public void updateChildCheckBoxView(int groupPosition, int listPosition, boolean isChecked,boolean isMultiSelectionEnable) {

    if(!isMultiSelectionEnable){

      boolean[] getChecked = childCheckStates.get(groupPosition);

      if(getChecked!=null) {
        Option selectedItem = null;
        for (int index = 0 ; index < getChecked.length ; index++) {
          if(index==listPosition) {
            getChecked[index] = !isChecked;
          } else {
            if (getChecked[index] && isOLOEnabled) {
              selectedItem = getChild(groupPosition, index);
            }

            getChecked[index] = false;
          }
        }

        if ((selectedItem != null) && isOLOEnabled) {
          Utils.clearSelectedItem(selectedItem.getModifiers());
        }

        childCheckStates.put(groupPosition, getChecked);
      }

    }else {

      boolean[] getChecked = childCheckStates.get(groupPosition);

      if (getChecked != null) {

        getChecked[listPosition] = !getChecked[listPosition];
      }

      childCheckStates.put(groupPosition, getChecked);
    }

    // Rebinds before the listener runs. The listener receives isChecked as passed in, which is the
    // pre-tap state when called from updateCheckBoxUI.
    notifyDataSetChanged();

    if (onItemSelectedListener != null) {
      onItemSelectedListener.onSingleItemChanged(getChild(groupPosition, listPosition) , isChecked);
    }
  }

  /**
   * Unchecks the first other checked child of the group, stops there, and clears that child's
   * modifiers whatever the OLO setting is. A group with no array is left as it is.
   */
  private void clearPreviousSelectedIfMultiSelectionDisabled(int groupPosition, int listPosition) {

    boolean[] getChecked = childCheckStates.get(groupPosition);

    Option selectedItem = null;
    if(getChecked!=null) {
      for (int index = 0 ; index < getChecked.length ; index++) {
        if (index != listPosition && getChecked[index]) {
          selectedItem = getChild(groupPosition, index);
          getChecked[index] = false;
          break;
        }
      }
      childCheckStates.put(groupPosition, getChecked);
    }

    if (selectedItem != null) {
      Utils.clearSelectedItem(selectedItem.getModifiers());
    }

    notifyDataSetChanged();
  }

  /**
   * Sets the flag directly instead of toggling it. true clears the flag; false checks it, after
   * clearing the whole group when the group is single-select. Any exception, for example a bad
   * position, is logged and swallowed, so nothing is rebound in that case.
   */
  public void updateChildCheckBoxView(int groupPosition, int listPosition, boolean isChecked) {

    try {
      String maxSelectionCount = getGroup(groupPosition).getMaxSelects();
      final boolean isMultiSelectionEnable = !getGroup (groupPosition).isMandatory() && (TextUtils.isEmpty(maxSelectionCount) || maxSelectionCount
          .equalsIgnoreCase("null") || Utils
          .parseInt(maxSelectionCount) != 1);


      if (isChecked) {

        boolean[] getChecked = childCheckStates.get(groupPosition);

        if (getChecked != null) {

          getChecked[listPosition] = !isChecked;
        }

        childCheckStates.put(groupPosition, getChecked);
      } else {

        if (!isMultiSelectionEnable) {

          clearChildCheckBoxView(groupPosition);
        }

        boolean[] getChecked = childCheckStates.get(groupPosition);

        if (getChecked != null) {

          getChecked[listPosition] = true;
        }

        childCheckStates.put(groupPosition, getChecked);
      }

      notifyDataSetChanged();

    } catch (Exception e) {
      Log.e(TAG, "updateChildCheckBoxView: ", e);
    }


  }

  /**
   * Callbacks for selection changes; onSingleItemChanged follows each toggle made through the
   * four-argument updateChildCheckBoxView, and onItemsChanged follows each seek bar release.
   */
  public interface OnItemSelectedListener {

    void onInitialDefault();

        void onItemsChanged();

        void onSingleItemChanged(Option item, boolean isChecked);
    }


  /**
   * Clears every flag of the group in place without rebinding; the three-argument
   * updateChildCheckBoxView rebinds afterwards.
   */
  public void clearChildCheckBoxView(int groupPosition) {

    boolean[] getChecked = childCheckStates.get(groupPosition);

    if(getChecked!=null) {
      for(int index = 0 ; index<getChecked.length ; index++) {
        getChecked[index] = false;
      }
    }
  }

    /**
     * With OLO on, choice-quantity groups count options whose checked string contains "true",
     * which the seek bar keeps in step. Every other group counts the true flags in its array, and
     * a group with no array counts 0.
     */
    public int getSelectedItemCount(int groupPosition) {

        int selectedItemCount = 0;
        OptionGroup optionGroup = optionList.get(groupPosition);
        if (optionGroup != null) {

            if (isOLOEnabled && optionGroup.isSupportsChoiceQuantities()) {

                List<Option> options = optionGroup.getOptions();

                for (Option option : options) {

                    if (option != null) {
                        String isChecked = option.getChecked();
                        if ((isChecked != null) && isChecked.contains("true")) {
                            ++selectedItemCount;
                        }
                    }
                }
            } else {
                boolean[] getChecked = childCheckStates.get(groupPosition);

                if (getChecked != null) {
                    for (int index = 0 ; index < getChecked.length ; index++) {
                        if (getChecked[index]) {
                            selectedItemCount++;
                        }
                    }
                }
            }
        }

        return selectedItemCount;
    }


  public boolean isAnyItemSelected() {

    boolean isAnyItemSelected = false;



      // Only arrays for current visible positions are read, and seek bar selections live in the
      // options, not in the arrays, so they are not seen here.
      for (int index = 0; index < optionList.size() ; index++) {
          boolean[] getChecked = childCheckStates.get(index);

          if (getChecked != null) {
              for (int j = 0; j < getChecked.length; j++) {
                  if (getChecked[j]) {
                      isAnyItemSelected = true;
                      return isAnyItemSelected;
                  }
              }
          }
      }

    return isAnyItemSelected;
  }


    /**
     * Same sources as getSelectedItemCount, but returns on the first selection found.
     */
    public boolean isAnyItemSelected(int groupPosition) {

        OptionGroup optionGroup = optionList.get(groupPosition);

        if (optionGroup != null) {

            if (isOLOEnabled && optionGroup.isSupportsChoiceQuantities()) {

                List<Option> options = optionGroup.getOptions();

                for (Option option : options) {

                    if (option != null) {
                        String isChecked = option.getChecked();
                        if ((isChecked != null) && isChecked.contains("true")) {
                            return true;
                        }
                    }
                }

            } else {

                boolean[] getChecked = childCheckStates.get(groupPosition);

                if (getChecked != null) {
                    for (int index = 0 ; index < getChecked.length ; index++) {
                        if (getChecked[index]) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Update pizza group names on the basis of option groups.
     * @param groupNameTypeList
     */
    public void updatePizzaGroupNames(HashMap<String, List<String>> groupNameTypeList) {

      // A null argument leaves the current names; otherwise the map's contents are replaced while
      // the map object is kept.
      if (groupNameTypeList != null) {
          pizzaGroupsNames.clear();
          pizzaGroupsNames.putAll(groupNameTypeList);
      }
    }

  /**
   * Writes each group's flags into its options' checked strings and forces the given option to
   * "true". Groups without an array are left as they are. The adapter's own list is returned, not
   * a copy.
   */
  private ArrayList<OptionGroup> getUpdatedOptionGroupList(int parentGroupPosition, int listPosition) {

    for (int index = 0 ; index < optionList.size() ; index++) {
      OptionGroup optionGroup = optionList.get(index);
      boolean[] getChecked = childCheckStates.get(index);

      for (int childIndex = 0 ; childIndex < optionGroup.getOptions().size() ; childIndex++) {
        Option option = optionGroup.getOptions().get(childIndex);
        if(getChecked!=null) {
          Log.d(TAG, " option name: "+option.getName()+" ,condition: "+(parentGroupPosition == index && childIndex == listPosition) );
          if (parentGroupPosition == index && childIndex == listPosition) {
            option.setChecked("true");
          } else {
            option.setChecked("" + getChecked[childIndex]);
          }
        }
      }
    }

    return optionList;
  }


    /**
     * Skips null groups and, with OLO on, choice-quantity groups, whose checked strings the seek
     * bar maintains. A group with an array copies its flags. A group without one is set all
     * "false" when the default-modifier resource is off; otherwise only its default options are
     * set "true", and the rest keep their strings.
     */
    public List<OptionGroup> getUpdatedOptionGroupList() {

        for (int index = 0 ; index < optionList.size() ; index++) {

            OptionGroup optionGroup = optionList.get(index);

            if (optionGroup == null) {
                continue;
            }

            if (!optionGroup.isSupportsChoiceQuantities() || !isOLOEnabled) {

                boolean[] getChecked = childCheckStates.get(index);

                if (getChecked != null) {

                    for (int childIndex = 0; childIndex < optionGroup.getOptions().size(); childIndex++) {
                        Option option = optionGroup.getOptions().get(childIndex);
                        option.setChecked("" + getChecked[childIndex]);
                    }
                }
              else if (!context.getResources().getBoolean(R.bool.is_default_modifier_enable)) {
                List<Option> options = optionGroup.getOptions();
                if (options != null) {
                  for (Option option : options) {
                    if (option != null) {
                      option.setChecked("false");
                    }
                  }
                }
              } else {
                List<Option> options = optionGroup.getOptions();

                if (options != null) {

                  for (Option option : options) {
                    if (option != null && option.isDefault()) {
                      option.setChecked("true");
                    }
                  }

                }
              }
            }
        }

        return optionList;
    }



  public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
    this.onItemSelectedListener = onItemSelectedListener;
  }

  /**
   * Returns the live map, so changes made by the caller alter the adapter's selection state.
   */
  public HashMap<Integer, boolean[]> getChildCheckStates() {
    return childCheckStates;
  }

  /**
   * Key for a parked conditional group: name is the condition value and pos the group's index in
   * the list passed to notifyDataChanged. Without equals or hashCode, two keys with the same
   * fields are still different map entries.
   */
  class OptionItemInfo {
    String name;
    int pos;

    OptionItemInfo(String name, int pos) {
      this.name = name;
      this.pos = pos;
    }
  }
}
