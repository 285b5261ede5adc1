/*
 * Answers entitlement and pricing questions over one ProductBundle by finding products by type and
 * scanning their sub entries. ProductManager constructs it and calls its package-private methods
 * after its own null check. Types 1 and 2 get dedicated queries for validity, longest month,
 * latest expiry and month lists. canUse combines those with the requested type's own sale state.
 * Null products and null sub entries are skipped throughout, and missing data comes back as
 * negative sentinels or null rather than exceptions.
 */
package com.privetra.fui.net.entity.product;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class ProductQuery {

    /**
     * Shared with ProductManager, which reads it for freshness checks and caching; clear changes
     * it in place.
     */
    final ProductBundle bundle;

    ProductQuery(ProductBundle bundle) {
        this.bundle = bundle;
    }

    List<Product> getProducts() {
        return bundle.products;
    }

    /**
     * Leaves the bundle with key 0 and no stamp, and empties the existing products list rather
     * than replacing it.
     */
    public void clear() {
        this.bundle.fetchingParamKey = 0;
        this.bundle.fetchingHourStamp = null;
        this.bundle.products.clear();
    }

    /**
     * The first non-null product with the given type decides, and later products of the same type
     * are ignored. A type with no product counts as not on sale.
     */
    boolean isTypeOnSale(int type) {
        if (this.bundle.products == null) {
            return false;
        }
        for (Product product : this.bundle.products) {
            if (product == null) {
                continue;
            }
            if (product.type == type) {
                return product.isOnSale();
            }
        }
        return false;
    }

    private Product findProduct(int type) {
        if (this.bundle.products == null) {
            return null;
        }
        for (Product product : this.bundle.products) {
            if (product == null) {
                continue;
            }
            if (product.type == type) {
                return product;
            }
        }
        return null;
    }

    boolean isProduct5010OnSale() {
        Product product = findProduct(5010);
        if (product == null) {
            return false;
        }
        return product.isOnSale();
    }

    boolean hasValidType1() {
        return hasValidSub(1);
    }

    boolean hasValidType2() {
        return hasValidSub(2);
    }

    /**
     * True when the product of this type has at least one non-null sub entry marked valid. A
     * missing product or a null sub list gives false.
     */
    private boolean hasValidSub(int type) {
        Product product = findProduct(type);
        if (product == null) {
            return false;
        }
        if (product.sub == null) {
            return false;
        }
        for (SubProduct subProduct : product.sub) {
            if (subProduct == null) {
                continue;
            }
            if (!subProduct.valid) {
                continue;
            }
            return true;
        }
        return false;
    }

    int getMonthsType2() {
        return maxMonth(findProduct(2));
    }

    int getMonthsType1() {
        return maxMonth(findProduct(1));
    }

    /**
     * Largest price month among valid sub entries that have a price. Example: valid months 1 and
     * 12 plus an invalid 24 give 12. Sentinels: -1 for no product, -2 for a null sub list, -3 when
     * no entry qualifies.
     */
    private int maxMonth(Product product) {
        if (product == null) {
            return -1;
        }
        if (product.sub == null) {
            return -2;
        }
        int months = -3;
        for (SubProduct subProduct : product.sub) {
            if (subProduct == null) {
                continue;
            }
            if (!subProduct.valid) {
                continue;
            }
            if (subProduct.price == null) {
                continue;
            }
            if (subProduct.price.getMonth() > months) {
                months = subProduct.price.getMonth();
            }
        }
        return months;
    }

    long getExpireType2() {
        return maxExpire(findProduct(2));
    }

    long getExpireType1() {
        return maxExpire(findProduct(1));
    }

    /**
     * Unlike maxMonth, validity and price are ignored, and the largest expire of any non-null
     * entry wins. Sentinels: -1 for no product, -2 for a null sub list, -3 when no entry exceeds
     * -3.
     */
    private long maxExpire(Product product) {
        if (product == null) {
            return -1;
        }
        if (product.sub == null) {
            return -2;
        }
        long expire = -3;
        for (SubProduct subProduct : product.sub) {
            if (subProduct == null) {
                continue;
            }
            if (subProduct.expire > expire) {
                expire = subProduct.expire;
            }
        }
        return expire;
    }

    /**
     * Points of the first type 1 sub entry priced for exactly one month; 0 when there is no such
     * entry.
     */
    long getOneMonthPoints() {
        Product product = findProduct(1);
        if (product == null) {
            return 0;
        }
        if (product.sub == null) {
            return 0;
        }
        for (int i = 0; i < product.sub.size(); i++) {
            SubProduct subProduct = product.sub.get(i);
            if (subProduct == null) {
                continue;
            }
            if (subProduct.price != null && subProduct.price.getMonth() == 1) {
                return subProduct.price.getPoint();
            }
        }
        return 0;
    }

    /**
     * Pairs each type 1 price month with its points in sub-list order, keeping months 1 through
     * 2016. An empty list means no entry qualifies, and null means no product or no sub list.
     */
    List<Pair> getMonthPricePairs() {
        Product product = findProduct(1);
        if (product == null) {
            return null;
        }
        if (product.sub == null) {
            return null;
        }

        List<Pair> pairs = new ArrayList<>();
        for (int i = 0; i < product.sub.size(); i++) {
            SubProduct subProduct = product.sub.get(i);
            if (subProduct == null) {
                continue;
            }
            if (subProduct.price == null) {
                continue;
            }
            if (!ProductLabels.isValidMonth(subProduct.price.getMonth())) {
                continue;
            }
            pairs.add(new Pair(subProduct.price.getMonth(), subProduct.price.getPoint()));
        }
        return pairs;
    }

    int[] getMonthArrayType2() {
        return monthsOf(findProduct(2));
    }

    int[] getMonthArrayType1() {
        return monthsOf(findProduct(1));
    }

    /**
     * The array is sized to the whole sub list and filled by index, so slots for null or unpriced
     * entries stay 0. Example: entries of 1 month, null and 12 months give {1, 0, 12}.
     */
    private int[] monthsOf(Product product) {
        if (product == null) {
            return null;
        }
        if (product.sub == null) {
            return null;
        }

        int[] months = new int[product.sub.size()];
        for (int i = 0; i < product.sub.size(); i++) {
            SubProduct subProduct = product.sub.get(i);
            if (subProduct == null) {
                continue;
            }
            if (subProduct.price == null) {
                continue;
            }
            months[i] = subProduct.price.getMonth();
        }
        return months;
    }


    /**
     * Grants access, in order, for: any valid type 1 entry; any valid type 2 entry unless the
     * requested type is 1000; a requested type of 0; a type with no product. Otherwise the
     * product's own canUse decides. Example: type 1000, with no valid type 1 entry, a valid type 2
     * entry and an on-sale product 1000 whose entries are all invalid, gives false.
     */
    boolean canUse(int clientProductType) {
        if (hasValidType1()) {
            return true;
        }

        boolean checkType2 = clientProductType != 1000;
        if (checkType2) {
            if (hasValidType2()) {
                return true;
            }
        }

        boolean notAPart = clientProductType == 0;
        if (notAPart) {
            return true;
        }

        Product product = findProduct(clientProductType);
        if (product == null) {
            return true;
        }

        return product.canUse();
    }
}
