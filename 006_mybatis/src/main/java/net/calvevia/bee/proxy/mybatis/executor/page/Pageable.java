/*
 * Carries one paging request: a page number, a row count, the sort orders and a flag saying
 * whether a total count is also wanted. The of factory keeps counting on, while ofnc turns it off;
 * in both, a null orders array leaves the order list empty.
 */
package net.calvevia.bee.proxy.mybatis.executor.page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Pageable {
    /**
     * Defaults to true, so only the four-argument constructor (used by ofnc) can switch the count
     * off.
     */
    private boolean counting = true;
    private int page;
    private int row;
    private List<Order> orders = new ArrayList<>();

    public Pageable(int page, int row, Order[] orders) {
        this.page = page;
        this.row = row;
        if (orders != null) {
            // Copies the array's entries into this object's list, so replacing array slots later
            // does not change the orders held here.
            Collections.addAll(this.orders, orders);
        }
    }

    public Pageable(int page, int row, boolean counting, Order[] orders) {
        this.page = page;
        this.row = row;
        this.counting = counting;
        if (orders != null) {
            Collections.addAll(this.orders, orders);
        }
    }

    public static Pageable of(int page, int row, Order... orders) {
        return new Pageable(page, row, orders);
    }

    /**
     * Same as of but with counting false, for callers that want only the page rows and no total.
     */
    public static Pageable ofnc(int page, int row, Order... orders) {
        return new Pageable(page, row, false, orders);
    }

    public int getPage() {
        return page;
    }

    public int getRow() {
        return row;
    }

    /**
     * Returns the held list itself, so changes made through it affect this request.
     */
    public List<Order> getOrders() {
        return orders;
    }

    public boolean isCounting() {
        return counting;
    }
}
