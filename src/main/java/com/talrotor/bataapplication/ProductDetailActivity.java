/*
 * Shows one product's detail screen from a product passed as JSON in the launching intent. A
 * background request fetches the full detail. Its PIL entries are grouped by color name, the first
 * color is selected, and that color's entries, sorted by size, drive the gallery, price, stock and
 * SKU views. Only after that load succeeds are the saved-pincode check, suggestions and reviews
 * requested. The pincode result sets the serviceable flag that add-to-bag reads. Cart and
 * wish-list requests store the returned order in the shared application helper, then rebuild the
 * options menu so its badges show the new counts.
 */
package com.talrotor.bataapplication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrotor.bataapplication.adapter.ColorAdapter;
import com.talrotor.bataapplication.adapter.ProductAdapter;
import com.talrotor.bataapplication.adapter.ProductAdapterYMAL;
import com.talrotor.bataapplication.adapter.ProductGalleryAdapter;
import com.talrotor.bataapplication.adapter.ReviewAdapter;
import com.talrotor.bataapplication.adapter.SizeAdapter;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.helper.OrderHelper;
import com.evnoza.common.model.Color;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.PilDetail;
import com.evnoza.common.model.Pincode;
import com.evnoza.common.model.Product;
import com.evnoza.common.model.ProductDetail;
import com.evnoza.common.model.Rating;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.util.ApplicationUtil;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.PreferenceUtil;
import com.evnoza.common.view.CircleIndicator;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as the click listener for the size chart, save, add to bag, apply, write review and
 * view more views, with onClick dispatching by view id; as a HelperInterface it reaches shared
 * order and login state through getHelper.
 */
public class ProductDetailActivity extends AppCompatActivity implements View.OnClickListener, HelperInterface
{
    /**
     * Bound in onCreate only when the intent product parses; they are filled from the PIL entry
     * chosen by size, from the product detail, and from the rating response.
     */
    private TextView txtSizeChart, txtProductName, txtProductOfferPrice, txtProductMrp, txtSave,
            txtProductStatus, txtProductDiscount, txtProductDesc, txtCareInstructions, txtStyleTip,
            txtFeatures, txtSku, txtAddToBag, txtPincodeStatus, txtAvgRating, txtTotalRatings,
            txtTotalReview, txtViewMoreReview, txt1Star, txt2Star, txt3Star, txt4Star, txt5Star;

    private RatingBar ratingBar;
    private ProductAdapterYMAL productAdapter;
    /**
     * Distinct colors in the order they first appear among the detail's PIL entries; the first is
     * marked selected before the color list is shown.
     */
    private List<Color> colors=new ArrayList<Color>();
    /**
     * Maps each color name to its PIL entries; updateSizeView looks up the selected color's name
     * here, so keys must match the names carried by the color list.
     */
    private HashMap<String,List<PilDetail>> colorListHashMap=new HashMap<String, List<PilDetail>>();
    private RecyclerView recyclerViewColor,recyclerViewSize,recyclerYMAL;
    private ProgressDialog progressDialog;
    private ColorAdapter colorAdapter;
    private SizeAdapter sizeAdapter;
    /**
     * Product from the launching intent; its id feeds every product request and its SKU code all
     * but the review request. It stays null when the extra is missing, and then onCreate binds
     * nothing.
     */
    private Product product;
    private CardView cardYMAL;
    private TextInputLayout inputPincode;
    private Button btnApply,btnWriteReview;
    private EditText edtPincode;
    /**
     * Full detail from the server; null until GetProductDetailTask parses a response, and handed
     * to OrderHelper when a sub-order is built.
     */
    private ProductDetail productDetail;
    private ProgressBar progress1Star,progress2Star,progress3Star,progress4Star,progress5Star;
    /**
     * Starts at 1 and is advanced once a rating response with data has been shown.
     */
    private int page_no=1;
    /**
     * Starts true, so add-to-bag is allowed until a pincode check reports the code as not
     * serviceable or fails outright.
     */
    private boolean serviceable=true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home, which closes the
        // screen; the title is blanked.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // Gson returns null for a null string, so a launch without this extra leaves product null
        // and skips all view binding and requests.
        String productString = getIntent().getStringExtra("product");
        product = new Gson().fromJson(productString, Product.class);

        if(product!=null)
        {
            txtSizeChart = findViewById(R.id.txt_size_chart);
            txtSizeChart.setOnClickListener(this);

            txtProductName=findViewById(R.id.txt_product_name);
            txtProductOfferPrice=findViewById(R.id.txt_product_offer_price);
            txtProductMrp=findViewById(R.id.txt_product_mrp);
            txtProductDiscount=findViewById(R.id.txt_product_discount);
            txtProductStatus=findViewById(R.id.txt_product_status);
            txtPincodeStatus=findViewById(R.id.txt_pincode_status);
            txtProductDesc=findViewById(R.id.txt_product_desc);
            txtStyleTip=findViewById(R.id.txt_product_style_tip);
            txtFeatures=findViewById(R.id.txt_product_features);
            txtCareInstructions=findViewById(R.id.txt_product_care_instructions);
            cardYMAL=findViewById(R.id.card_ymal);
            txtSku=findViewById(R.id.txt_sku);

            txtSave=findViewById(R.id.txt_save);
            txtSave.setOnClickListener(this);

            txtAddToBag=findViewById(R.id.txt_add_to_bag);
            txtAddToBag.setOnClickListener(this);

            btnApply = findViewById(R.id.btn_apply);
            btnApply.setOnClickListener(this);

            edtPincode = findViewById(R.id.edt_pincode);
            inputPincode=findViewById(R.id.input_pincode);

            // The color, you-may-also-like and size lists all scroll horizontally; their adapters
            // start empty and receive data later through swap.
            recyclerViewColor=findViewById(R.id.recycler_view_color);
            recyclerViewColor.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            colorAdapter=new ColorAdapter(this);
            recyclerViewColor.setAdapter(colorAdapter);

            recyclerYMAL=findViewById(R.id.recycler_view_you_may_also_like);
            recyclerYMAL.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            productAdapter=new ProductAdapterYMAL(this);
            recyclerYMAL.setAdapter(productAdapter);

            recyclerViewSize=findViewById(R.id.recycler_view_size);
            recyclerViewSize.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            sizeAdapter=new SizeAdapter(this);
            recyclerViewSize.setAdapter(sizeAdapter);

            progress1Star=findViewById(R.id.progress_1_star);
            progress2Star=findViewById(R.id.progress_2_star);
            progress3Star=findViewById(R.id.progress_3_star);
            progress4Star=findViewById(R.id.progress_4_star);
            progress5Star=findViewById(R.id.progress_5_star);

            txt1Star=findViewById(R.id.txt_1_star);
            txt2Star=findViewById(R.id.txt_2_star);
            txt3Star=findViewById(R.id.txt_3_star);
            txt4Star=findViewById(R.id.txt_4_star);
            txt5Star=findViewById(R.id.txt_5_star);
            txtAvgRating=findViewById(R.id.txt_avg_rating);
            txtTotalRatings=findViewById(R.id.txt_total_ratings);

            ratingBar=findViewById(R.id.rating_bar_total);
            // Layer 2 of the rating bar's layered drawable is its progress layer, so only the
            // filled stars take this tint while empty stars keep their look.
            LayerDrawable stars = (LayerDrawable)ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(android.graphics.Color.parseColor("#FFB300"), PorterDuff.Mode.SRC_ATOP);

            txtTotalReview=findViewById(R.id.txt_total_review);

            btnWriteReview = findViewById(R.id.btn_add_review);
            btnWriteReview.setOnClickListener(this);

            txtViewMoreReview = findViewById(R.id.txt_view_more);
            txtViewMoreReview.setOnClickListener(this);

            // Starts the request chain; the other product requests run only from the success path
            // of this task.
            new GetProductDetailTask().execute();

            // Shows the stored list as it is at this moment; the current product is added to it
            // only after its details load.
            getRecentlyView();
        }
    }

    /**
     * Shows the stored recently viewed products in a horizontal list, or hides the whole card when
     * the stored list is null or empty.
     */
    public void getRecentlyView()
    {
        List<Product> products = PreferenceUtil.getRecentlyViewList(this);
        CardView cardRecentlyView = findViewById(R.id.card_recently_view);
        if (products != null && products.size() > 0)
        {
            RecyclerView recyclerRecentlyView = findViewById(R.id.recycler_recently_view);
            cardRecentlyView.setVisibility(View.VISIBLE);
            ProductAdapter recentlyViewAdapter = new ProductAdapter(this, null, false);
            recyclerRecentlyView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            recyclerRecentlyView.setAdapter(recentlyViewAdapter);
            recentlyViewAdapter.swap(products);
        }
        else
        {
            cardRecentlyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Dismissed before super so a dialog still showing when the activity is destroyed does not
        // stay attached to its window.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Rebuilds the menu on each return to this screen, so the cart and wish-list badges
        // reflect changes made elsewhere.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.product_detail, menu);
        return true;
    }

    /**
     * Runs after each invalidateOptionsMenu call; each of the cart and wish-list items gets a
     * badge layout when the shared order has entries for it and loses it otherwise.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem cartItem = menu.findItem(R.id.action_cart);

        // The order comes from the application-wide helper, so the counts show whatever
        // ProcessSuborderTask or other screens last stored there.
        Order order = getHelper().getOrder();
        if(order!=null && order.getSubOrders()!=null && order.getSubOrders().size()>0)
        {
            cartItem.setActionView(R.layout.layout_cart_badge_light);
            cartItem.expandActionView();
            View actionView = cartItem.getActionView();
            TextView txtBadge = actionView.findViewById(R.id.txt_badge);
            // The cart badge shows OrderHelper's count, while the wish-list badge below uses the
            // wish list's size directly.
            txtBadge.setText(String.valueOf(OrderHelper.getOrderCount()));
            // Taps on a custom action view do not reach onOptionsItemSelected, so the badge needs
            // its own listener to open the cart.
            actionView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(new Intent(ProductDetailActivity.this, CartActivity.class).putExtra("option","cart"));
                }
            });
        }
        else
        {
            // With the badge view removed, the item shows as its plain menu entry, and its taps go
            // to onOptionsItemSelected.
            cartItem.setActionView(null);
            cartItem.expandActionView();
        }

        MenuItem wishItem = menu.findItem(R.id.action_wish_list);
        if(order!=null && order.getWishList()!=null && order.getWishList().size()>0)
        {
            wishItem.setActionView(R.layout.layout_wishlist_badge);
            wishItem.expandActionView();
            View actionView = wishItem.getActionView();
            TextView txtBadge = actionView.findViewById(R.id.txt_badge);
            txtBadge.setText(String.valueOf(order.getWishList().size()));
            actionView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opening the wish list needs sign-in; without it the sign-in screen opens,
                    // given the same wishlist option extra.
                    if(getHelper().getAppDetails().getLogin(ProductDetailActivity.this))
                        startActivity(new Intent(ProductDetailActivity.this, CartActivity.class).putExtra("option","wishlist"));
                    else
                        startActivity(new Intent(ProductDetailActivity.this, SignInActivity.class).putExtra("option","wishlist"));
                }
            });
        }
        else
        {
            wishItem.setActionView(null);
            wishItem.expandActionView();
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // super is called after the switch for every item, including the ones handled here.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_cart:
                startActivity(new Intent(this, CartActivity.class).putExtra("option","cart"));
                break;

            case R.id.action_wish_list:
                if(getHelper().getAppDetails().getLogin(this))
                    startActivity(new Intent(this, CartActivity.class).putExtra("option","wishlist"));
                else
                    startActivity(new Intent(this, SignInActivity.class).putExtra("option","wishlist"));

                break;

            case R.id.action_share:
                shareApplication();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view)
    {
        // Only the ids listed below do anything; a click on any other registered view falls
        // through the switch.
        switch (view.getId())
        {
            case R.id.txt_size_chart:
                startActivity(new Intent(this, SizeChartActivity.class));
                break;

            case R.id.btn_apply:
                // Input that is empty or only spaces marks the field with an error and sends no
                // request; anything else hides the keyboard and runs a check with a progress
                // dialog.
                String pincode=edtPincode.getText().toString();
                // Clearing first keeps an old error message from staying on the field after a
                // valid retry.
                inputPincode.setError(null);
                if(pincode!=null && pincode.trim().length()>0)
                {
                    ApplicationUtil.hideKeyboard(this);
                    new GetPinCodeServiceTask(true, pincode).execute();
                }
                else
                {
                    inputPincode.setError("Enter valid pincode");
                    inputPincode.requestFocus();
                }
                break;

            case R.id.txt_save:
                addToWishList();
                break;

            case R.id.txt_add_to_bag:
                addToBag();
                break;

            case R.id.btn_add_review:
                // Writing a review needs sign-in; the product is passed on as JSON, the same form
                // in which this screen received it. Without sign-in a snackbar offers a Login
                // action that opens sign-in.
                if(getHelper().getAppDetails().getLogin(this))
                    startActivity(new Intent(this, AddReviewRatingActivity.class).putExtra("product",new Gson().toJson(product)));
                else
                    Snackbar.make(btnWriteReview, "To do this you need to login first.", Snackbar.LENGTH_LONG).setAction("Login", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            startActivity(new Intent(ProductDetailActivity.this, SignInActivity.class).putExtra("option",""));
                        }
                    }).show();
                break;
        }
    }

    /**
     * Offers a chooser for a plain-text share holding a store listing address built from this
     * app's package name; any failure is only printed.
     */
    private void shareApplication()
    {
        try
        {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, "Bata");
            share.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n");
            startActivity(Intent.createChooser(share, "Choose One"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    //Save & Add To Bag
    private void addToBag()
    {
        // Checks run in this order: sign-in, a chosen size, stock, pincode serviceability, not
        // already in saved items, not already in cart. The first check that fails shows its
        // message and stops the add.
        if(getHelper().getAppDetails().getLogin(this))
        {
            PilDetail pilDetail = sizeAdapter.getSelectedPilDetail();
            if (pilDetail != null)
            {
                // Blocks only when stock is missing or zero and the tag gives no reason to allow
                // it, meaning it is missing, blank or exactly "soldOut". For example, stock 0 with
                // tag "new" passes, stock 0 with tag "soldOut" is blocked, and stock 3 passes
                // whatever the tag.
                if ((pilDetail.getStockQuantity() == null || pilDetail.getStockQuantity() <= 0) &&
                        (product == null || product.getTag() == null || product.getTag().trim().length() <= 0 || product.getTag().equals("soldOut")))
                {
                    ActivityHelper.showError(txtSave, "This product is out of stock.");
                }
                else
                {
                    // An unchecked pincode does not block here because serviceable starts true; a
                    // negative or failed check does.
                    if (serviceable)
                    {
                        if (!OrderHelper.checkProductInWishList(pilDetail.getPilSkuCode()))
                        {
                            if (!OrderHelper.checkProductInCart(pilDetail.getPilSkuCode()))
                            {
                                if (getHelper().getAppDetails().getLogin(this))
                                {
                                    // Action ADD with flag N marks a cart entry, which is the
                                    // combination ProcessSuborderTask treats as a cart success.
                                    SubOrder subOrder = OrderHelper.prepareSubOrder(this, pilDetail, productDetail);
                                    subOrder.setAction("ADD");
                                    subOrder.setIsWishListCart("N");
                                    new ProcessSuborderTask(subOrder).execute();
                                }
                                else
                                {
                                    // Adds through OrderHelper on the device with no server call,
                                    // then rebuilds the menu so the cart badge updates.
                                    OrderHelper.addProductToCart(this, pilDetail, productDetail);
                                    ActivityHelper.showError(txtSave, "Product added to cart successfully!!");
                                    invalidateOptionsMenu();
                                }
                            }
                            else
                            {
                                ActivityHelper.showError(txtSave, "Product already present in cart.");
                            }
                        }
                        else
                        {
                            ActivityHelper.showError(txtSave, "Product already present in saved items.");
                        }
                    }
                    else
                    {
                        ActivityHelper.showError(txtSave, "Please check product serviceability or product is not serviceable!!");
                    }
                }
            }
            else
            {
                ActivityHelper.showError(txtSave, "Please select size.");
            }
        }
        else
        {
            startActivity(new Intent(this, SignInActivity.class).putExtra("option",""));
        }
    }

    /**
     * Follows the same flow as addToBag but targets saved items. It skips the serviceability
     * check, tests the cart before the saved items, and sends flag Y.
     */
    private void addToWishList()
    {
        if(getHelper().getAppDetails().getLogin(this))
        {
            PilDetail pilDetail = sizeAdapter.getSelectedPilDetail();
            if (pilDetail != null)
            {
                // Unlike addToBag, this blocks only when stock is missing or zero and the tag is
                // exactly "soldOut"; stock 0 with no tag still passes here.
                if ((pilDetail.getStockQuantity() == null || pilDetail.getStockQuantity() <= 0) &&
                        (product != null && product.getTag() != null && product.getTag().trim().length() > 0 && product.getTag().equals("soldOut")))
                {
                    ActivityHelper.showError(txtSave, "This product is out of stock.");
                }
                else
                {
                    if (!OrderHelper.checkProductInCart(pilDetail.getPilSkuCode()))
                    {
                        if (!OrderHelper.checkProductInWishList(pilDetail.getPilSkuCode()))
                        {
                            SubOrder subOrder = OrderHelper.prepareSubOrder(this, pilDetail, productDetail);
                            subOrder.setAction("ADD");
                            subOrder.setIsWishListCart("Y");
                            new ProcessSuborderTask(subOrder).execute();
                        }
                        else
                        {
                            ActivityHelper.showError(txtSave, "Product already present in saved items.");
                        }
                    }
                    else
                    {
                        ActivityHelper.showError(txtSave, "Product already present in cart.");
                    }
                }
            }
            else
            {
                ActivityHelper.showError(txtSave, "Please select size.");
            }
        }
        else
        {
            startActivity(new Intent(this, SignInActivity.class).putExtra("option",""));
        }
    }

    /**
     * Each access to the shared order, login state and app details in this screen goes through
     * this singleton.
     */
    @Override
    public ApplicationHelper getHelper()
    {
        return ApplicationHelper.getInstance();
    }

    /**
     * Runs on the UI thread after a successful detail load and expects productDetail, colors and
     * colorListHashMap to be filled already.
     */
    private void updateProductDetailView()
    {
        if(productDetail.getProductName()!=null)
            txtProductName.setText(productDetail.getProductName());

        // Description, care instructions, style tip and features are HTML fragments rendered with
        // Html.fromHtml; a null or empty value shows N/A instead.
        if(productDetail.getProductDesc()!=null && productDetail.getProductDesc().length()>0)
            txtProductDesc.setText(Html.fromHtml(productDetail.getProductDesc()));
        else
            txtProductDesc.setText("N/A");

        if(productDetail.getCareInstructions()!=null && productDetail.getCareInstructions().length()>0)
            txtCareInstructions.setText(Html.fromHtml(productDetail.getCareInstructions()));
        else
            txtCareInstructions.setText("N/A");

        if(productDetail.getStyleTip()!=null && productDetail.getStyleTip().length()>0)
            txtStyleTip.setText(Html.fromHtml(productDetail.getStyleTip()));
        else
            txtStyleTip.setText("N/A");

        if(productDetail.getFeatures()!=null && productDetail.getFeatures().length()>0)
            txtFeatures.setText(Html.fromHtml(productDetail.getFeatures()));
        else
            txtFeatures.setText("N/A");

        // A pincode saved earlier is checked again without a dialog, so the serviceable flag also
        // holds for this product.
        String pincode = PreferenceUtil.getPincode(this);
        if (pincode != null && pincode.trim().length() > 0) {
            edtPincode.setText(pincode);
            new GetPinCodeServiceTask(false, pincode).execute();
        }

        // The color list is shown first; its selected color, the first one, chooses the size list,
        // and its name serves as the key into colorListHashMap.
        colorAdapter.swap(colors);

        updateSizeView(colorAdapter.getSelectedColor());

        // "You may also like" and the reviews are requested only after the detail has loaded successfully.
        new GetYouMayAlsoLikeTask().execute();
        new GetReviewRatingTask().execute();
    }

    /**
     * Sorts the chosen color's PIL entries in place, so the list kept in the map stays sorted for
     * later calls, then shows them as sizes.
     */
    public void updateSizeView(String colorName)
    {
        List<PilDetail> pilDetails=colorListHashMap.get(colorName);
        Collections.sort(pilDetails, sizeComparator);
        sizeAdapter.swap(pilDetails);
        // The first entry after sorting fills the gallery, price and stock views; for sizes 10, 6
        // and 8 that is the size-6 entry.
        updatePilDetailView(pilDetails.get(0));
    }

    /**
     * Refreshes the gallery, prices, stock label and SKU for one PIL entry; a new gallery adapter
     * is built on each call and the circle indicator is bound again to the pager.
     */
    public void updatePilDetailView(PilDetail pilDetail)
    {
        CircleIndicator indicator = findViewById(R.id.indicator_promotion);
        ViewPager viewPager = findViewById(R.id.viewpager_product_gallery);
        viewPager.setAdapter(new ProductGalleryAdapter(this,pilDetail));
        indicator.setViewPager(viewPager);

        // The rupee sign is prefixed to the price; a null offer price leaves the previous text in
        // place.
        if(pilDetail.getOfferPrice()!=null)
            txtProductOfferPrice.setText("\u20b9"+pilDetail.getOfferPrice());

        // MRP and discount show only for a positive discount with a known MRP. For example, MRP
        // 1999 with discount 35 shows "₹1999" and "(-35%)", while discount 0 hides both views.
        if(pilDetail.getPercentageDiscount()!=null && pilDetail.getPercentageDiscount()>0 && pilDetail.getMrp()!=null)
        {
            txtProductMrp.setVisibility(View.VISIBLE);
            txtProductDiscount.setVisibility(View.VISIBLE);
            txtProductMrp.setText("\u20b9"+pilDetail.getMrp());
            txtProductDiscount.setText("(-"+pilDetail.getPercentageDiscount()+"%)");
        }
        else
        {
            txtProductMrp.setVisibility(View.GONE);
            txtProductDiscount.setVisibility(View.GONE);
        }

        // Positive stock reads In Stock. With no stock, a non-blank tag other than "soldOut" still
        // reads In Stock, so stock 0 with tag "new" is shown as available. Everything else reads
        // Out Of Stock.
        if(pilDetail.getStockQuantity()!=null && pilDetail.getStockQuantity()>0)
        {
            txtProductStatus.setTextColor(getResources().getColor(R.color.color_green));
            txtProductStatus.setText("In Stock");
        }
        else if(product!=null && product.getTag()!=null && product.getTag().trim().length()>0 && !product.getTag().equals("soldOut"))
        {
            txtProductStatus.setTextColor(getResources().getColor(R.color.color_green));
            txtProductStatus.setText("In Stock");
        }
        else
        {
            txtProductStatus.setTextColor(getResources().getColor(R.color.color_accent));
            txtProductStatus.setText("Out Of Stock");
        }

        // A missing or empty SKU keeps whatever the SKU view showed before.
        if(pilDetail.getPilSkuCode()!=null && pilDetail.getPilSkuCode().length()>0)
        {
            txtSku.setText(pilDetail.getPilSkuCode());
        }
    }

    private void showProgressDialog(String message, boolean showProgress, boolean cancellable)
    {
        // Indeterminate and cancellable are applied only when the dialog is first created; the
        // message is set on every call, so "Updating cart..." replaces "Loading details...".
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(showProgress);
            progressDialog.setCancelable(cancellable);
        }
        progressDialog.setMessage(message);

        progressDialog.show();
    }

    /**
     * Does nothing when no dialog was created or it is already hidden, so the tasks and onDestroy
     * can call it in any state.
     */
    private void dismissProgressDialog()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Loads the full product detail, groups its PIL entries by color, and hands off to
     * updateProductDetailView.
     */
    private class GetProductDetailTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            // The dialog cannot be cancelled, so the screen waits for this load.
            showProgressDialog("Loading details...",true,false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids)
        {
            // The request body carries only the product id and SKU code from the intent product.
            Common common=new Common();
            Product productRequest=new Product();
            productRequest.setProductId(product.getProductId());
            productRequest.setSkuCode(product.getSkuCode());
            common.setRequest(new Gson().toJson(productRequest));
            common.setApiName("GetProductDetail");

            HttpInvoker httpInvoker=new HttpInvoker();
            try
            {
                // A null wrapper leaves productDetail null and returns false; any exception is
                // printed and also yields false.
                common=httpInvoker.loadFromNetwork(ProductDetailActivity.this, common);
                if(common!=null)
                {
                    // Written here on the worker thread and read in onPostExecute, which AsyncTask
                    // runs on the UI thread after this step ends.
                    productDetail=new Gson().fromJson(common.getResponse(),ProductDetail.class);
                    return true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            dismissProgressDialog();
            // The real gate is a parsed detail with at least one PIL entry; on any other outcome
            // nothing is filled and the follow-up requests never start.
            if(success!=null && productDetail!=null && productDetail.getPilDetails()!=null && productDetail.getPilDetails().size()>0)
            {
                // Grouping example: entries red/7, blue/8 and red/9 give the map red → [7, 9] and
                // blue → [8], and colors [red, blue]. Each color takes the color code of its first
                // entry.
                for(PilDetail pilDetail:productDetail.getPilDetails())
                {
                    String colorName = pilDetail.getColorName();
                    if(colorListHashMap.containsKey(colorName))
                    {
                        colorListHashMap.get(colorName).add(pilDetail);
                    }
                    else
                    {
                        List<PilDetail> pilDetails=new ArrayList<PilDetail>();
                        pilDetails.add(pilDetail);

                        colorListHashMap.put(colorName,pilDetails);
                        Color color=new Color();
                        color.setColorName(colorName);
                        color.setColorCode(pilDetail.getColorCode());
                        colors.add(color);
                    }
                }

                // The first color is marked selected before updateProductDetailView reads the
                // adapter's selected color; it exists because the list is non-empty.
                colors.get(0).setSelected(true);
                // The product is recorded as recently viewed only after a successful load.
                PreferenceUtil.setRecentlyViewProduct(ProductDetailActivity.this,product);
                updateProductDetailView();
            }
            else
            {
                Log.d("alex","error in getting product detail");
            }
        }
    }

    /**
     * Fetches suggestions for this product; a failed, null or empty result hides the whole card.
     */
    private class GetYouMayAlsoLikeTask extends AsyncTask<Void, Void, Boolean>
    {
        private List<Product> products;

        @Override
        protected Boolean doInBackground(Void... voids)
        {
            Common common=new Common();
            Product productRequest=new Product();
            productRequest.setProductId(product.getProductId());
            // Unlike the detail request, this one also sends the product name.
            productRequest.setProductName(product.getProductName());
            productRequest.setSkuCode(product.getSkuCode());
            common.setRequest(new Gson().toJson(productRequest));
            common.setApiName("GetYouMayAlsoLike");

            HttpInvoker httpInvoker=new HttpInvoker();
            try
            {
                common=httpInvoker.loadFromNetwork(ProductDetailActivity.this, common);
                if(common!=null)
                {
                    // TypeToken keeps the List<Product> element type, which Gson needs to build
                    // Product items instead of generic maps.
                    Type type = new TypeToken<List<Product>>(){}.getType();
                    products = new Gson().fromJson(common.getResponse(), type);
                    return true;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            if(success!=null && products!=null && products.size()>0)
            {
                productAdapter.swap(products);
            }
            else
            {
                cardYMAL.setVisibility(View.GONE);
                Log.d("alex","error in getting you may also like");
            }
        }
    }

    /**
     * Checks whether a pincode can be served for this product. The progress flag decides whether a
     * dialog shows; it is false for the silent recheck of a saved pincode.
     */
    private class GetPinCodeServiceTask extends AsyncTask<Void, Void, Boolean>
    {
        private Pincode pincode;
        private boolean progress;
        private String code;

        public GetPinCodeServiceTask(boolean progress, String code)
        {
            this.progress=progress;
            this.code=code;
        }

        @Override
        protected void onPreExecute()
        {
            if(progress) showProgressDialog("Checking ...",true,false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids)
        {
            Common common=new Common();
            Pincode pincodeRequest=new Pincode();
            pincodeRequest.setProductId(product.getProductId());
            pincodeRequest.setSkuCode(product.getSkuCode());
            pincodeRequest.setPincode(code);
            common.setRequest(new Gson().toJson(pincodeRequest));
            common.setApiName("GetPincodeServiceability");

            HttpInvoker httpInvoker=new HttpInvoker();
            try
            {
                common=httpInvoker.loadFromNetwork(ProductDetailActivity.this, common);
                if(common!=null)
                {
                    pincode=new Gson().fromJson(common.getResponse(),Pincode.class);
                    return true;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            if(progress) dismissProgressDialog();
            if(success!=null && pincode!=null)
            {
                // The pincode echoed by the server is saved for later rechecks even when it turns
                // out not to be serviceable.
                PreferenceUtil.setPincode(ProductDetailActivity.this,pincode.getPincode());
                txtPincodeStatus.setVisibility(View.VISIBLE);

                // Serviceable only when the status matches this phrase exactly; any other status,
                // null included, counts as not serviceable.
                if(pincode.getStatus()!=null && pincode.getStatus().equals("Pincode is Serviceable"))
                {
                    txtPincodeStatus.setTextColor(getResources().getColor(R.color.color_green));
                    txtPincodeStatus.setText("Pincode is serviceable");
                    serviceable=true;
                }
                else
                {
                    txtPincodeStatus.setTextColor(getResources().getColor(R.color.color_accent));
                    txtPincodeStatus.setText("Pincode is not serviceable");
                    serviceable=false;
                }
            }
            else
            {
                // A failed check hides the status line and blocks add-to-bag until a later check
                // succeeds.
                txtPincodeStatus.setVisibility(View.GONE);
                Log.d("alex","error in getting pincode details");
                serviceable=false;
            }
        }
    }

    /**
     * Sends one sub-order to the server and, when the reply confirms the add, stores the returned
     * order as the shared order and refreshes the badges.
     */
    private class ProcessSuborderTask extends AsyncTask<Void, Void, Boolean>
    {
        private SubOrder subOrder;
        private Order order;

        public ProcessSuborderTask(SubOrder subOrder)
        {
            this.subOrder = subOrder;
        }

        @Override
        protected void onPreExecute()
        {
            // When a dialog already exists it is reused, so only its message changes.
            showProgressDialog("Updating cart...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids)
        {
            Common common = new Common();
            common.setRequest(new Gson().toJson(subOrder));
            common.setApiName("ProcessSubOrder");

            HttpInvoker httpInvoker = new HttpInvoker();
            try
            {
                common = httpInvoker.loadFromNetwork(ProductDetailActivity.this, common);
                if (common != null)
                {
                    order = new Gson().fromJson(common.getResponse(), Order.class);
                    return true;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            dismissProgressDialog();
            if (success != null && order != null)
            {
                // A cart success needs ADD, flag N and a non-empty sub-order list in the reply; a
                // wish-list success needs ADD, flag Y and a non-empty wish list. A non-blank
                // server status replaces the default success text.
                if(subOrder.getAction().equals("ADD") && subOrder.getIsWishListCart().equals("N") && order.getSubOrders() != null && order.getSubOrders().size() > 0)
                {
                    if(order.getStatus() != null && order.getStatus().trim().length()>0)
                    {
                        ActivityHelper.showError(txtSave, order.getStatus());
                    }
                    else
                    {
                        ActivityHelper.showError(txtSave, "Product added to cart successfully!!");
                    }
                    getHelper().setOrder(order);
                    invalidateOptionsMenu();
                }
                else if(subOrder.getAction().equals("ADD") && subOrder.getIsWishListCart().equals("Y") && order.getWishList() != null && order.getWishList().size() > 0)
                {
                    if(order.getStatus() != null && order.getStatus().trim().length()>0)
                    {
                        ActivityHelper.showError(txtSave, order.getStatus());
                    }
                    else
                    {
                        ActivityHelper.showError(txtSave, "Product added to wishlist successfully!");
                    }
                    getHelper().setOrder(order);
                    invalidateOptionsMenu();
                }
                else if(order.getStatus() != null)
                {
                    ActivityHelper.showError(txtSave, order.getStatus());
                }
                else
                {
                    ActivityHelper.showError(txtSave, "Error in updating Cart/Wish List try again!!");
                }
            }
            else
            {
                ActivityHelper.showError(txtSave, "Error in updating Cart/Wish List try again!!");
            }
        }
    }

    /**
     * Loads the rating summary and the first page of reviews, filling the average, the per-star
     * bars and counts, and the review list.
     */
    private class GetReviewRatingTask extends AsyncTask<Void, Void, Boolean>
    {
        private Rating rating;

        @Override
        protected Boolean doInBackground(Void... voids)
        {
            Common common = new Common();
            // This local request object is separate from the field of the same name, which
            // receives the parsed response below.
            Rating rating = new Rating();
            rating.setAction("GET");
            rating.setProductId(product.getProductId());
            rating.setPageNo(1);
            common.setRequest(new Gson().toJson(rating));
            common.setApiName("ReviewAndRating");

            HttpInvoker httpInvoker = new HttpInvoker();
            try
            {
                common = httpInvoker.loadFromNetwork(ProductDetailActivity.this, common);
                if (common != null)
                {
                    this.rating = new Gson().fromJson(common.getResponse(), Rating.class);
                    return true;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            if (success != null && rating != null)
            {
                // This exact status means there is no data; returning early leaves the rating
                // views and page_no unchanged.
                if( rating.getStatus()!=null && rating.getStatus().equals("There is no review and rating for this product."))
                {
                    Log.d("alex", "no rating and reviews on this product");
                    return;
                }

                page_no++;
                if(rating.getTotalAvg()!=null)
                {
                    // For example, an average of 4.3 shows "4.3 OUT OF 5" and fills 4.3 stars.
                    txtAvgRating.setText(rating.getTotalAvg() + " OUT OF 5");
                    ratingBar.setRating(rating.getTotalAvg());
                }

                if(rating.getTotalReview()!=null)
                {
                    txtTotalRatings.setText(rating.getTotalReview() + " Ratings");
                }

                // Per-star averages are truncated toward zero for the bars, so 42.7 is shown as
                // 42.
                if(rating.getStar1Avg()!=null)
                    progress1Star.setProgress(rating.getStar1Avg().intValue());

                if(rating.getStar2Avg()!=null)
                    progress2Star.setProgress(rating.getStar2Avg().intValue());

                if(rating.getStar3Avg()!=null)
                    progress3Star.setProgress(rating.getStar3Avg().intValue());

                if(rating.getStar4Avg()!=null)
                    progress4Star.setProgress(rating.getStar4Avg().intValue());

                if(rating.getStar5Avg()!=null)
                    progress5Star.setProgress(rating.getStar5Avg().intValue());


                // Star counts appear in parentheses, for example "(12)"; a null count leaves the
                // earlier text.
                if(rating.getStar1()!=null)
                    txt1Star.setText("("+rating.getStar1()+")");

                if(rating.getStar2()!=null)
                    txt2Star.setText("("+rating.getStar2()+")");

                if(rating.getStar3()!=null)
                    txt3Star.setText("("+rating.getStar3()+")");

                if(rating.getStar4()!=null)
                    txt4Star.setText("("+rating.getStar4()+")");

                if(rating.getStar5()!=null)
                    txt5Star.setText("("+rating.getStar5()+")");

                // A new adapter is attached on each run, so reviews replace any earlier list
                // instead of being appended to it.
                RecyclerView recyclerViewReviews = findViewById(R.id.recycler_view_reviews);
                recyclerViewReviews.setLayoutManager(new LinearLayoutManager(ProductDetailActivity.this));
                ReviewAdapter reviewAdapter = new ReviewAdapter(ProductDetailActivity.this);
                recyclerViewReviews.setAdapter(reviewAdapter);

                if(rating.getReviews()!=null && rating.getTotalReview()!=null)
                {
                    // Compares the reviews on this page with the overall total, for example "10
                    // Reviews of 57"; nothing is shown unless both values are present.
                    txtTotalReview.setText(rating.getReviews().size()+" Reviews of "+rating.getTotalReview());
                    reviewAdapter.swap(rating.getReviews());
                }
            }
            else
            {
                Log.d("alex", "error in getting review and ratings");
            }
        }
    }

    // Numeric sizes are ordered by value, all others alphabetically
    Comparator<PilDetail> sizeComparator= new Comparator<PilDetail>()
    {
        @Override
        public int compare(PilDetail pilDetail, PilDetail other)
        {
            // For example, sizes "10", "6" and "8" sort as 6, 8, 10 here, where plain string order
            // would give 10, 6, 8. Letter sizes such as "M" and "S", and a numeric size against a
            // letter one, use String.compareTo.
            if(pilDetail.getSize().matches("[0-9]+") && other.getSize().matches("[0-9]+"))
            {
                // Values that are numerically equal, such as "08" and "8", return 0.
                if (Integer.parseInt(pilDetail.getSize()) > Integer.parseInt(other.getSize()))
                    return 1;
                else if (Integer.parseInt(pilDetail.getSize()) < Integer.parseInt(other.getSize()))
                    return -1;
                else
                    return 0;
            }
            else
            {
                // In a mixed pair such as "10" against "M" the first characters decide, and digits
                // sort before uppercase letters.
                return pilDetail.getSize().compareTo(other.getSize());
            }
        }
    };
}
