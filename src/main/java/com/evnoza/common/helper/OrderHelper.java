/*
 * Manages the cart, which is the Order held by ApplicationHelper. It creates the order on the
 * first add, builds line items from product and SKU details, removes items and changes quantities.
 * Every change ends in setCartTotal, which recomputes the order amount, saved amount and payable
 * fields from the current line items. The lookup methods scan the cart or the wish list on that
 * same order for a SKU code or a product id. When no order exists, the counts and lookups return
 * zero or false.
 */
package com.evnoza.common.helper;

import android.content.Context;

import com.evnoza.common.model.Order;
import com.evnoza.common.model.PilDetail;
import com.evnoza.common.model.ProductDetail;
import com.evnoza.common.model.SubOrder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OrderHelper {

    public static void addProductToCart(Context context, PilDetail pilDetail,
                                        ProductDetail productDetail) {

        ApplicationHelper ah = ApplicationHelper.getInstance();
        // The order is created lazily, so the first add also stamps the order date and user
        // details.
        if (ah.getOrder() == null) {
            prepareOrder(context);
        }

        SubOrder subOrder = prepareSubOrder(context, pilDetail, productDetail);
        // The new line goes to index 0, so the most recent item is listed first. A SKU already in
        // the cart is not merged, so adding it again creates a second line.
        ah.getOrder().getSubOrders().add(0, subOrder);

        setCartTotal();
    }


    public static void removeProductFromCart(String pilSkuCode) {

        ApplicationHelper ah = ApplicationHelper.getInstance();
        if (ah.getOrder() != null) {

            Order order = ah.getOrder();

            if (order.getSubOrders() != null && order.getSubOrders().size() > 0) {
                // Only the first line with a matching SKU is removed. The break stops the for-each
                // loop before it could advance over a list that was just modified.
                for (SubOrder subOrder : order.getSubOrders()) {
                    if (subOrder.getPilSkuCode() != null && subOrder.getPilSkuCode().equals(pilSkuCode)) {
                        order.getSubOrders().remove(subOrder);
                        break;
                    }
                }
            }
        }
        // Totals are recomputed even when nothing matched or no order exists.
        setCartTotal();
    }

    public static void updateProductQuantity(SubOrder subOrder, Long quantity) {
        // The new quantity affects totals only if subOrder is one of the current order's line
        // items, because setCartTotal reads the items from the order.
        subOrder.setQuantity(quantity);
        setCartTotal();
    }

    public static SubOrder prepareSubOrder(Context context, PilDetail pilDetail,
                                           ProductDetail productDetail) {


        // The user id is copied only when the app reports a login and the cached user has an id.
        // Otherwise the line is built without one.
        SubOrder subOrder = new SubOrder();
        ApplicationHelper ah = ApplicationHelper.getInstance();
        if (ah.getAppDetails().getLogin(context)) {
            if (ah.getUser(context) != null && ah.getUser(context).getUserId() != null) {
                subOrder.setUserId(ah.getUser(context).getUserId());
            }
        }
        subOrder.setPilSkuCode(pilDetail.getPilSkuCode());
        subOrder.setEanNo(pilDetail.getEanNo());
        subOrder.setBatchNo(pilDetail.getBatchNo());
        subOrder.setSellerId(pilDetail.getSellerId());
        subOrder.setMaxPurchaseQty(productDetail.getMaxPurchaseQty());
        subOrder.setProductId(productDetail.getProductId());
        subOrder.setProductName(productDetail.getProductName());
        // The image comes from the first gallery entry of the SKU.
        subOrder.setProductImage(pilDetail.getGalleries().get(0).getImage());
        subOrder.setProductSize(pilDetail.getSize());
        subOrder.setProductColor(pilDetail.getColorName());
        subOrder.setOfferPrice(pilDetail.getOfferPrice());
        if (pilDetail.getPercentageDiscount() != null) {
            subOrder.setPercentageDiscount(pilDetail.getPercentageDiscount());
        }
        subOrder.setMrp(pilDetail.getMrp());
        // A new line always starts at quantity 1. A null discount from the SKU leaves the line's
        // discount unset rather than overwriting it.
        subOrder.setQuantity(1L);

        return subOrder;
    }

    /**
     * Builds an empty cart with every amount at zero and an empty line list, then replaces
     * whatever order the helper held.
     */
    public static void prepareOrder(Context context) {
        Order order = new Order();
        ApplicationHelper ah = ApplicationHelper.getInstance();
        if (ah.getAppDetails().getLogin(context)) {
            if (ah.getUser(context) != null) {
                if (ah.getUser(context).getUserId() != null)
                    order.setUserId(ah.getUser(context).getUserId());
                if (ah.getUser(context).getMobile() != null)
                    order.setUserMobile(ah.getUser(context).getMobile());
                if (ah.getUser(context).getEmail() != null)
                    order.setUserEmail(ah.getUser(context).getEmail());
            }
        }
        // The date is formatted with the device's default locale date-time style, so its text
        // differs between locales.
        String currDate = DateFormat.getDateTimeInstance().format(new Date(
                System.currentTimeMillis()));
        order.setOrderDate(currDate);
        order.setOrderAmount(0.0);
        order.setNetPayable(0.0);
        order.setTotalPayable(0.0);
        order.setShippingCharges(0.0);
        order.setSavedAmount(0.0);
        order.setCreditPoint(0L);
        order.setSubOrders(new ArrayList<>());

        ah.setOrder(order);
    }

    public static void setCartTotal() {

        ApplicationHelper ah = ApplicationHelper.getInstance();
        Order order = ah.getOrder();
        // No order exists yet, e.g. a removal on a fresh start, so there is nothing to total.
        if (order == null) {
            return;
        }
        // The order amount is the sum of mrp times quantity. For example, lines of 500 x 2 and 300
        // x 1 give 1300.
        Double orderTotal = 0.0;
        if (order.getSubOrders() != null && order.getSubOrders().size() > 0) {
            for (SubOrder subOrder : order.getSubOrders()) {
                orderTotal += subOrder.getMrp() * subOrder.getQuantity();
            }
        }
        order.setOrderAmount(orderTotal);

        Double payableTotal = 0.0;
        if (order.getSubOrders() != null && order.getSubOrders().size() > 0) {
            for (SubOrder subOrder : order.getSubOrders()) {
                // The payable is the sum of offer price times quantity. With the same lines at
                // offer prices 400 and 250 it is 1050.
                payableTotal += subOrder.getOfferPrice() * subOrder.getQuantity();
            }
        }

        Double discountTotal = 0.0;
        if (order.getSubOrders() != null && order.getSubOrders().size() > 0) {
            for (SubOrder subOrder : order.getSubOrders()) {
                // The saved amount is read from each line's own savedAmount field, not derived
                // from mrp and offer price. Lines without a value add nothing.
                if (subOrder.getSavedAmount() != null) {
                    discountTotal += subOrder.getSavedAmount() * subOrder.getQuantity();
                }
            }
        }
        order.setSavedAmount(discountTotal);

        // Total and net payable get the same value. Shipping charges and credit points are not
        // added here.
        order.setTotalPayable(payableTotal);
        order.setNetPayable(payableTotal);
    }


    /**
     * Counts units, not lines: two lines with quantities 2 and 3 give 5. Each long quantity is
     * narrowed with intValue.
     */
    public static int getOrderCount() {
        ApplicationHelper ah = ApplicationHelper.getInstance();
        int orderCount = 0;
        if (ah.getOrder() != null) {
            Order order = ah.getOrder();
            if (order != null && order.getSubOrders() != null) {
                for (SubOrder subOrder : order.getSubOrders()) {
                    orderCount += subOrder.getQuantity().intValue();
                }
            }
        }
        return orderCount;
    }

    /**
     * Matches on product id, so any wish-list entry of that product counts. The wish list lives on
     * the order, so this returns false until an order exists.
     */
    public static boolean checkProductInWishListByProductId(String productId) {
        ApplicationHelper ah = ApplicationHelper.getInstance();

        if (ah.getOrder() != null) {
            Order order = ah.getOrder();

            if (order.getWishList() != null && order.getWishList().size() > 0) {
                for (SubOrder subOrder : order.getWishList()) {
                    if (subOrder.getProductId() != null && subOrder.getProductId().equals(productId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Matches on SKU code, so only that exact variant counts.
     */
    public static boolean checkProductInWishList(String pilSkuCode) {
        ApplicationHelper ah = ApplicationHelper.getInstance();

        if (ah.getOrder() != null) {
            Order order = ah.getOrder();

            if (order.getWishList() != null && order.getWishList().size() > 0) {
                for (SubOrder subOrder : order.getWishList()) {
                    if (subOrder.getPilSkuCode() != null && subOrder.getPilSkuCode().equals(pilSkuCode)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Scans the cart lines, not the wish list, for the SKU code.
     */
    public static boolean checkProductInCart(String pilSkuCode) {
        ApplicationHelper ah = ApplicationHelper.getInstance();

        if (ah.getOrder() != null) {
            Order order = ah.getOrder();

            if (order.getSubOrders() != null && order.getSubOrders().size() > 0) {
                for (SubOrder subOrder : order.getSubOrders()) {
                    if (subOrder.getPilSkuCode() != null && subOrder.getPilSkuCode().equals(pilSkuCode)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
