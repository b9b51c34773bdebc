/*
 * Shows a list of basket products as RecyclerView rows, styled one of two ways depending on
 * whether the API provider singleton reports the MM provider when the adapter is built. The
 * constructor stores the list and screen size, reads the provider flags and derives pixel margins
 * and icon sizes from fractions of width and height, which every holder then uses. Each holder's
 * constructor sizes, shows or hides its views for the chosen style, while onBindViewHolder fills
 * them with the product's name, quantity, price, choices, recipient and special instructions. When
 * delete icons are enabled, click handlers call back into BasketActivity to delete or edit a row
 * by position or item id.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.BasketActivity;
import com.jalvivio.client.android.app.orderahead.activity.OrderPlacedActivity;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.model.BasketProduct;
import com.jalvivio.client.android.app.orderahead.api.model.Choice;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class BasketAdapter extends RecyclerView.Adapter<BasketAdapter.MyViewHolder> {

    /**
     * Only built after the adapter constructor has run calculateSize, so the sizes read here are
     * already set; as an inner class it stores the views it finds in the adapter's fields, keeping
     * only the divider for itself.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Kept per holder because onBindViewHolder toggles the divider through the holder rather
         * than through an adapter field.
         */
        TextView itemDividerTextView;

        public MyViewHolder(View view) {
            super(view);

            contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);

            detailsLayout = (RelativeLayout) view.findViewById(R.id.detailsLayout);

            cateringItemQuantityTextView = (TextView) view.findViewById(R.id.cateringItemQuantityTextView);

            deleteImageLayout = (RelativeLayout) view.findViewById(R.id.deleteImageLayout);
            cateringDeleteIconLayout = (RelativeLayout) view.findViewById(R.id.cateringDeleteIconLayout);
            cateringDeleteItemImageView = (ImageView) view.findViewById(R.id.cateringDeleteItemImageView);

            deleteItemEmptyView = (View) view.findViewById(R.id.deleteItemEmptyView);
            deleteItemImageView = (ImageView) view.findViewById(R.id.deleteItemImageView);
            itemNameTextView = (TextView) view.findViewById(R.id.itemNameTextView);
            itemPriceTextView = (TextView) view.findViewById(R.id.itemPriceTextView);
            itemDescriptionTextView = (TextView) view.findViewById(R.id.itemDescriptionTextView);
            specialInstructionTextView = (TextView) view.findViewById(R.id.specialInstructionTextView);

            cateringItemPriceTextView = (TextView) view.findViewById(R.id.cateringItemPriceTextView);

            itemDividerTextView = (TextView) view.findViewById(R.id.itemDividerTextView);

            cateringEditItemImageView = (ImageView) view.findViewById(R.id.cateringEditItemImageView);


            // The plain delete icon is square, deleteIconWidth by deleteIconHeight, with
            // dividerLeftRightSpace on both sides; at width 1080 that is a 66 px icon with 39 px
            // margins.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) deleteItemImageView.getLayoutParams();
            layoutParams.setMargins(dividerLeftRightSpace, 0, dividerLeftRightSpace, 0);
            layoutParams.width = deleteIconWidth;
            layoutParams.height = deleteIconHeight;

            deleteItemImageView.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams dividerParams = (LinearLayout.LayoutParams) itemDividerTextView.getLayoutParams();
            dividerParams.setMargins(0, 0, dividerLeftRightSpace, dividerLeftRightSpace);

            itemDividerTextView.setLayoutParams(dividerParams);

            RelativeLayout.LayoutParams specialParams = (RelativeLayout.LayoutParams) specialInstructionTextView.getLayoutParams();
            // A negative top margin moves the special instruction 5 px up from where its layout
            // rules would place it.
            specialParams.setMargins(0, -5, 0, 0);

            specialInstructionTextView.setLayoutParams(specialParams);


            RelativeLayout.LayoutParams cateringItemPriceParams = (RelativeLayout.LayoutParams) cateringItemPriceTextView.getLayoutParams();
            cateringItemPriceParams.setMargins(dividerLeftRightSpace, 0, dividerLeftRightSpace, 0);

            cateringItemPriceTextView.setLayoutParams(cateringItemPriceParams);

            LinearLayout.LayoutParams deleteImageParams = (LinearLayout.LayoutParams) deleteImageLayout.getLayoutParams();
            deleteImageParams.setMargins(0, contentLayoutTopBottomSpace, 0, contentLayoutTopBottomSpace);

            deleteImageLayout.setLayoutParams(deleteImageParams);

            // MM style: a bordered content layout, with the special instruction, divider and plain
            // delete icon hidden and the edit/delete icon column shown.
            if (isMMEnabled) {

                contentLayout.setBackground(activity.getResources().getDrawable(R.drawable.basket_item_border));
                specialInstructionTextView.setVisibility(View.GONE);
                itemDividerTextView.setVisibility(View.GONE);
                deleteItemImageView.setVisibility(View.GONE);

                cateringDeleteIconLayout.setVisibility(View.VISIBLE);

                // Edit and delete icons share the one isDeleteIconEnable flag, so they always
                // appear or vanish together.
                if (isDeleteIconEnable) {
                    cateringDeleteItemImageView.setVisibility(View.VISIBLE);
                    cateringEditItemImageView.setVisibility(View.VISIBLE);
                } else {
                    cateringDeleteItemImageView.setVisibility(View.GONE);
                    cateringEditItemImageView.setVisibility(View.GONE);
                }

                LinearLayout.LayoutParams detailsParams = (LinearLayout.LayoutParams) detailsLayout.getLayoutParams();
                // Details start half an icon width in from the left, 33 px when deleteIconWidth is
                // 66.
                detailsParams.setMargins(deleteIconWidth / 2, contentLayoutTopBottomSpace, 0, contentLayoutTopBottomSpace);
                detailsLayout.setLayoutParams(detailsParams);

                RelativeLayout.LayoutParams descriptionTextViewParams = (RelativeLayout.LayoutParams) itemDescriptionTextView.getLayoutParams();
                descriptionTextViewParams.setMargins(contentImageLeftRightSpace, 0, contentImageLeftRightSpace, 0);

                itemDescriptionTextView.setLayoutParams(descriptionTextViewParams);

                LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();

                // Side margins are added only when the icons are shown; without them the content
                // layout has zero side margins.
                if (isDeleteIconEnable)
                    contentParams.setMargins(contentImageLeftRightSpace, contentLayoutTopBottomSpace, contentImageLeftRightSpace, contentLayoutTopBottomSpace);
                else
                    contentParams.setMargins(0, contentLayoutTopBottomSpace, 0, contentLayoutTopBottomSpace);

                contentLayout.setLayoutParams(contentParams);


                RelativeLayout.LayoutParams editParams = (RelativeLayout.LayoutParams) cateringEditItemImageView.getLayoutParams();
                editParams.setMargins(dividerLeftRightSpace, dividerLeftRightSpace, dividerLeftRightSpace, 0);
                editParams.width = deleteIconWidth;
                editParams.height = deleteIconHeight;

                cateringEditItemImageView.setLayoutParams(editParams);

                RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) cateringDeleteItemImageView.getLayoutParams();
                deleteParams.setMargins(dividerLeftRightSpace, dividerLeftRightSpace, dividerLeftRightSpace, 0);
                deleteParams.width = deleteIconWidth;
                deleteParams.height = deleteIconHeight;
                cateringDeleteItemImageView.setLayoutParams(deleteParams);

                // In this style the quantity, name and catering price use the bold font.
                Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, cateringItemQuantityTextView,
                        itemNameTextView, cateringItemPriceTextView);

            } else {

                // Non-MM style: the icon column stays hidden and the plain delete icon is used
                // instead.
                cateringDeleteIconLayout.setVisibility(View.GONE);

                if (isDeleteIconEnable) {
                    LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                    // Indents the content on the left by twice the icon width (132 px at width
                    // 1080) against contentImageLeftRightSpace on the right.
                    contentLayoutParams.setMargins(deleteIconWidth * 2, contentLayoutTopBottomSpace, contentImageLeftRightSpace, contentLayoutTopBottomSpace);

                    contentLayout.setLayoutParams(contentLayoutParams);

                }

                LinearLayout.LayoutParams dividerSideParams = (LinearLayout.LayoutParams) itemDividerTextView.getLayoutParams();

                // Replaces the margins set on the divider earlier in this constructor, so in this
                // style it has side margins and no bottom margin.
                dividerSideParams.setMargins(contentImageLeftRightSpace, 0, contentImageLeftRightSpace, 0);

                itemDividerTextView.setLayoutParams(dividerSideParams);

                contentLayout.setBackground(null);
                specialInstructionTextView.setVisibility(View.VISIBLE);

                if (isDeleteIconEnable)
                    deleteItemImageView.setVisibility(View.VISIBLE);
                else
                    deleteItemImageView.setVisibility(View.GONE);

                Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, itemNameTextView);

            }


            // Runs for both styles; the name view gets the regular font here only in the non-MM
            // style, since the MM branch made it bold.
            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, itemPriceTextView, itemDescriptionTextView,
                    specialInstructionTextView);

        }


    }

    /**
     * These view fields belong to the adapter, not to a holder. Every MyViewHolder constructor
     * reassigns them to its views, and onBindViewHolder points them at the bound holder's views
     * before writing to them.
     */
    RelativeLayout cateringDeleteIconLayout;
    ImageView cateringEditItemImageView;
    ImageView cateringDeleteItemImageView;
    View deleteItemEmptyView;
    ImageView deleteItemImageView;
    RelativeLayout deleteImageLayout;
    TextView itemNameTextView;
    TextView itemPriceTextView;
    TextView itemDescriptionTextView;
    TextView specialInstructionTextView;
    TextView cateringItemQuantityTextView;
    TextView cateringItemPriceTextView;
    RelativeLayout detailsLayout;
    LinearLayout contentLayout;

    public static final String BASKET_ADAPTER_PRODUCT = "basketadapterproduct";
    private Activity activity;
    private List<BasketProduct> data;
    /**
     * Screen size in pixels from the caller; calculateSize scales every spacing and icon size from
     * these two values.
     */
    int width = 0;
    int height = 0;
    int contentLayoutTopBottomSpace;
    int contentImageLeftRightSpace;
    int dividerLeftRightSpace;

    int contentImageWidth;
    int contentImageHeight;
    int deleteIconWidth;
    int deleteIconHeight;
    private LayoutInflater inflater = null;
    /**
     * Compared, ignoring case, with OrderPlacedActivity's simple name to decide whether the
     * recipient is prefixed to the choice text.
     */
    private String type;
    /**
     * Provider flags are read once in the constructor; holders created later still use these
     * values even if the provider changes.
     */
    private boolean isMMEnabled = false;
    private boolean isODEnabled = false;
    private boolean isOLOEnabled = false;
    /**
     * Index of the last row, size minus one, so -1 for an empty list; onBindViewHolder recomputes
     * it each time so the divider hides on whichever row is last after removals.
     */
    private int totalItemCount = 0;
    private boolean isDeleteIconEnable;
    public static final String TAG = "Jalvivio";

    /**
     * Needs a non-null list; it is kept by reference, so changes to it appear once the adapter is
     * notified.
     */
    public BasketAdapter(Activity activity, List<BasketProduct> data, boolean isDeleteIconEnable, int width, int height,
            String type) {
        this.activity = activity;
        this.data = data;
        this.height = height;
        this.width = width;
        this.type = type;
        this.isDeleteIconEnable = isDeleteIconEnable;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        totalItemCount = data.size() - 1;
        isMMEnabled = ApiProvider.getInstance().isMMProvider();
        isODEnabled = ApiProvider.getInstance().isOpenDiningProvider();
        isOLOEnabled = activity.getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
        // Has to run before any holder exists, because holder constructors read the sizes it sets.
        calculateSize();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id points at a different product once rows are removed or
        // reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position, and the styling fixed in a holder's constructor stays with that one row.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.basket_list_items, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final BasketProduct basketProduct = data.get(position);
        totalItemCount = data.size() - 1;
        // Binds into this holder's own views (a re-bound holder is not the last one created).
        View itemView = holder.itemView;
        itemNameTextView = (TextView) itemView.findViewById(R.id.itemNameTextView);
        itemPriceTextView = (TextView) itemView.findViewById(R.id.itemPriceTextView);
        itemDescriptionTextView = (TextView) itemView.findViewById(R.id.itemDescriptionTextView);
        specialInstructionTextView = (TextView) itemView.findViewById(R.id.specialInstructionTextView);
        cateringItemQuantityTextView = (TextView) itemView.findViewById(R.id.cateringItemQuantityTextView);
        cateringItemPriceTextView = (TextView) itemView.findViewById(R.id.cateringItemPriceTextView);
        deleteItemImageView = (ImageView) itemView.findViewById(R.id.deleteItemImageView);
        cateringDeleteItemImageView = (ImageView) itemView.findViewById(R.id.cateringDeleteItemImageView);
        cateringEditItemImageView = (ImageView) itemView.findViewById(R.id.cateringEditItemImageView);
        // For a null product no text is set; only the listeners and divider below are applied.
        if (basketProduct != null) {
            String basketProductName = basketProduct.getName();
            String productTotalPrice =  basketProduct.getTotalCost();
            long basketProductQuantity = basketProduct.getQuantity();
            String specialInstruction = basketProduct.getSpecialInstructions();

            String recipientName = basketProduct.getRecipient();

            List<Choice> optionList = basketProduct.getChoices();

            // Choices are joined with ", "; e.g. "Cheese" with quantity "2" and "Bacon" with
            // quantity "1", with the OLO flag on, give "2 x Cheese, Bacon".
            String optionString = "";
            if (optionList != null && optionList.size() > 0)
                for (int i = 0; i < optionList.size(); i++) {
                    Choice option = optionList.get(i);
                    String optionName = option.getName();
                    String openChoiceQty = option.getQuantity();
                    // In MM mode a quantity above 1 is prefixed with a plain space, e.g. "2
                    // Cheese".
                    if (isMMEnabled && openChoiceQty != null && !openChoiceQty.isEmpty() && Integer.parseInt(openChoiceQty) > 1) {
                        optionName = openChoiceQty + " " + optionName;
                    }
                    // The OLO resource flag prefixes "qty x "; a quantity that does not parse is
                    // treated as 0, leaving the name bare.
                    if (isOLOEnabled && openChoiceQty != null && openChoiceQty.length() > 0) {
                        int choiceQuantity;
                        try {
                            choiceQuantity = Integer.parseInt(openChoiceQty);
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "onBindViewHolder: ", e);
                            choiceQuantity = 0;
                        }
                        if (choiceQuantity > 1) {
                            optionName = openChoiceQty + " x " + optionName;
                        }
                    }
                    if (i == 0) {
                        optionString += optionName;
                    } else {
                        optionString += ", " + optionName;
                    }
                }
            // True exactly when at least one choice produced text.
            boolean isChoiceValuePresent = (optionString != null &&
                    optionString.length() > 0) ? true : false;

            if (isChoiceValuePresent) {
                Log.d(TAG, " The choice value: " + optionString);
                // Outside the order-placed screen a non-empty recipient leads the text, e.g.
                // "Recipient,2 x Cheese, Bacon"; on that screen only the choices are shown.
                if (!type.equalsIgnoreCase(OrderPlacedActivity.class.getSimpleName())) {
                    String descriptionText = optionString;
                    if (!TextUtils.isEmpty(recipientName)) {
                        descriptionText = recipientName + "," + optionString;
                    }
                    itemDescriptionTextView.setText(descriptionText);
                } else {
                    itemDescriptionTextView.setText(optionString);
                }
                itemDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                itemDescriptionTextView.setVisibility(View.GONE);
            }

            // Stays 0.0 for a null or empty total, which hides the price views in every branch
            // below.
            double productCost = 0.0;

            // US symbols, as Utils' amounts: a device locale's decimal comma would not parse back.
            DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

            if ((productTotalPrice != null && productTotalPrice.length() > 0)) {
                // Formatting to two decimals and parsing back rounds the total to cents, e.g.
                // "12.5" becomes "12.50" and then 12.5.
                productCost = Double.parseDouble(decimalFormat.format(Double.parseDouble(productTotalPrice)));
            }

            // Non-MM: the name carries the quantity, e.g. "2 x Burger", and the catering price
            // view is always hidden.
            if (!isMMEnabled) {
                itemNameTextView.setText(basketProductQuantity + " x "
                        + basketProductName);

                if (productCost > 0.0) {
                    // Shows "$ 12.50", plus ",Recipient" only when there are no choices, since
                    // with choices the recipient goes into the description (outside the
                    // order-placed screen).
                    itemPriceTextView.setText("$ " + decimalFormat.format(Double.parseDouble(productTotalPrice)) +
                            (!isChoiceValuePresent && recipientName != null && !recipientName.isEmpty() && recipientName.length() != 0 ? "," + recipientName : ""));
                    itemPriceTextView.setVisibility(View.VISIBLE);
                } else {
                    itemPriceTextView.setVisibility(View.GONE);
                }

                cateringItemPriceTextView.setVisibility(View.GONE);

            } else {
                // MM without the open dining provider: same layout as non-MM but the price has no
                // space after "$".
                if (!isODEnabled) {
                    itemNameTextView.setText(basketProductQuantity + " x " + basketProductName);
                    if (productCost > 0.0) {
                        itemPriceTextView.setText("$" + decimalFormat.format(Double.parseDouble(productTotalPrice)) +
                                (isChoiceValuePresent || TextUtils.isEmpty(recipientName) ? "" : "," + recipientName));
                        itemPriceTextView.setVisibility(View.VISIBLE);
                    } else {
                        itemPriceTextView.setVisibility(View.GONE);
                    }
                    // With choices, the description set above (with the recipient) stays.
                    if (!isChoiceValuePresent)
                        itemDescriptionTextView.setText(optionString);
                    if (specialInstruction != null && !specialInstruction.isEmpty())
                        specialInstructionTextView.setText("" + specialInstruction);
                } else {
                    // MM with the open dining provider: the quantity goes in its own view, e.g. "2
                    // x ", and the name stands alone.
                    cateringItemQuantityTextView.setText(basketProductQuantity + " x ");
                    itemNameTextView.setText(basketProductName);

                    if (productCost > 0.0) {
                        // Here the total is multiplied by the quantity, e.g. 2 × 12.5 shows
                        // "$25.00", unlike the other branches, which show the total as given.
                        double totalPrice = (basketProductQuantity * productCost);
                        cateringItemPriceTextView.setText("$" + decimalFormat.format(totalPrice));
                        cateringItemPriceTextView.setVisibility(View.VISIBLE);
                    } else {
                        cateringItemPriceTextView.setVisibility(View.GONE);
                    }
                    itemPriceTextView.setVisibility(View.GONE);

                    // With no description text and a name under 100 chars, both views become
                    // INVISIBLE and keep their space; otherwise only the special instruction is
                    // removed with GONE.
                    int charCount = itemNameTextView.getText().length();
                    if (itemDescriptionTextView.getText().length() == 0 && charCount < 100) {
                        itemDescriptionTextView.setVisibility(View.INVISIBLE);
                        specialInstructionTextView.setVisibility(View.INVISIBLE);
                    } else {
                        specialInstructionTextView.setVisibility(View.GONE);
                    }
                }
            }

            // Runs in every style; a null or empty instruction leaves whatever text the view
            // already had.
            if (specialInstruction != null && !specialInstruction.isEmpty())
                specialInstructionTextView.setText("" + specialInstruction);

        }

        // Listeners are attached only when delete icons are enabled; otherwise the icons were
        // hidden in the holder constructor.
        if (isDeleteIconEnable) {
            // The position is stored as a tag and read back in the click handler below.
            deleteItemImageView.setTag(position);

            deleteItemImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int currentPosition = (Integer) v.getTag();
                    if (activity instanceof BasketActivity) {
                        // Chooses by the open dining resource flag read at click time, not by
                        // isODEnabled: deletes by the product's item id, or otherwise asks
                        // BasketActivity to show the delete alert for the position.
                        if (activity.getResources().getBoolean(R.bool.is_open_dining_enabled)) {
                            ((BasketActivity) activity).makeDeleteItemOpenDining(data.get(currentPosition).getItemId());
                        } else {
                            ((BasketActivity) activity).makeDeleteItemAlertPopup(currentPosition);
                        }
                    }
                }
            });

            cateringDeleteItemImageView.setTag(position);

            // This handler uses the captured position instead of the tag, and logs the delete
            // action string as both action and label before checking the activity type.
            cateringDeleteItemImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.delete_item_action),activity.getResources().getString(com.jalvivio.client.android.app.R.string.delete_item_action));
                    if (activity instanceof BasketActivity) {
                        ((BasketActivity) activity).makeDeleteItemAlertPopup(position);
                    }
                }
            });

            cateringEditItemImageView.setTag(position);

            // Edit logs its event only when the activity is BasketActivity, then passes the
            // product id cast to int together with the position.
            cateringEditItemImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (activity instanceof BasketActivity) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.edit_item_action),activity.getResources().getString(com.jalvivio.client.android.app.R.string.edit_item_label));
                        ((BasketActivity) activity).callMenuAPIForEdit((int) data.get(position).getId(), position);
                    }
                }
            });
        }
        // The last row never has a divider; other rows show it only in the non-MM style.
        if (totalItemCount == position) {
            holder.itemDividerTextView.setVisibility(View.GONE);
        } else {
            if (!isMMEnabled) {
                holder.itemDividerTextView.setVisibility(View.VISIBLE);
            } else {
                holder.itemDividerTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null action or label is replaced with "clicked" or "label"; the number 3 is passed through
     * unchanged.
     */
    public void setEventTracking(String action, String label) {
        AppUtil.setGoogleAnalyticsEventTracking(activity,
                3,
                action == null ? "clicked" : action,
                label == null ? "label" : label);
    }

    @Override
    public int getItemCount() {
        // Matches the live list size, so the list must not change without notifying the adapter.
        return data.size();
    }

    /**
     * Casting truncates each product; at width 1080 and height 1920: top/bottom space 28, side
     * spaces 39, content image 106, delete icon 66 px square.
     */
    private void calculateSize() {
        contentLayoutTopBottomSpace = (int) (height * 0.0149);
        contentImageLeftRightSpace = (int) (width * 0.037);
        contentImageWidth = (int) (width * 0.0988);
        contentImageHeight = contentImageWidth;
        deleteIconWidth = (int) (width * .0617);
        deleteIconHeight = deleteIconWidth;
        dividerLeftRightSpace = (int) (width * .037);
    }

}
