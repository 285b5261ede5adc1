package com.privetra.fui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;
import com.privetra.fui.bz.social.SocialTests;
import com.privetra.fui.net.entity.product.Product;
import com.privetra.fui.pay.product.PackageProduct;
import com.privetra.fui.utils.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTests.App.class)
public class PriceRulesTest {
    private static List<Product> products(String json) {
        return UiUtils.gson.fromJson(json, new TypeToken<List<Product>>() {
        }.getType());
    }

    @Test
    public void planItemsSkipMissingPricesAndInvalidMonthsAndCompareWithTheOtherProducts() {
        List<Product> products = products("[{\"type\":1,\"sub\":[null,{},"
                + "{\"price\":{\"month\":0,\"value\":1}},{\"price\":{\"month\":3,\"value\":2400}}]},"
                + "{\"type\":2,\"sub\":[{\"price\":{\"month\":3,\"value\":1500}}]},"
                + "{\"type\":5010,\"sub\":[{\"price\":{\"month\":3,\"value\":1500}}]}]");
        List<PackageProduct> items = PayHelper.buildSubscriptionItems(products);
        assertEquals(1, items.size());
        PackageProduct item = items.get(0);
        assertEquals(0, item.productId);
        assertEquals(2400, item.price);
        // (1500 + 1500) / 3 months
        assertEquals(1000, item.pricePerMonth);
        assertNull(PayHelper.buildSubscriptionItems(products("[{\"type\":2}]")));
    }

    @Test
    public void yearsAreRoundedAndTheLegacyCodeIsEndless() {
        assertEquals("1", new PackageProduct(0, 17, 0, 0, 2).getYearsText());
        assertEquals("2", new PackageProduct(0, 18, 0, 0, 2).getYearsText());
        assertEquals("∞", new PackageProduct(0, 2016, 0, 0, 2).getYearsText());
    }
}
