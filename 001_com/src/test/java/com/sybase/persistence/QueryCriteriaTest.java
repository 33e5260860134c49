/*
 * Exercises the query model without a database. It covers how select text splits into items, how
 * and/or build composite tests, which join type a plain join gets, and how the synchronization
 * request queue blocks a reader until a request arrives.
 */
package com.sybase.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sybase.collections.GenericList;

import org.junit.Test;

public class QueryCriteriaTest {

    @Test
    public void selectParsesAliasAggregateAndAsName() {
        // The text mixes spacing and case: no space after some commas, spaces inside sum( ), and
        // both AS and as. Each of the four items still parses to its alias, attribute, aggregate
        // and as-name.
        GenericList<SelectItem> items = new Query()
                .select("x.id, count(x.id) AS n,sum( x.amount ) ,name as nm").getSelectItems();
        assertEquals(4, items.size());
        SelectItem id = items.get(0), count = items.get(1), sum = items.get(2), name = items.get(3);
        assertEquals("x", id.getAlias());
        assertEquals("id", id.getAttribute());
        assertEquals("x.id", id.getFullName());
        assertNull(id.getAggregate());
        assertEquals("count", count.getAggregate());
        assertEquals("id", count.getAttribute());
        assertEquals("n", count.getAsAlias());
        assertEquals("sum", sum.getAggregate());
        assertEquals("x.amount", sum.getFullName());
        assertNull(sum.getAsAlias());
        assertNull(name.getAlias());
        assertEquals("nm", name.getAsAlias());
        // Given text that is already in the printed form, toString returns it unchanged.
        assertEquals("select x.id,count(x.id) as n,sum(x.amount),name as nm", new Query()
                .select("x.id,count(x.id) as n,sum(x.amount),name as nm").toString());
    }

    @Test
    public void andOrComposeInOrderAndJoinsAreInner() {
        AttributeTest a = AttributeTest.equal("a", "1"), b = AttributeTest.equal("b", "2");
        CompositeTest or = a.or(b);
        assertEquals(CompositeTest.OR, or.getOperator());
        CompositeTest and = or.and(a);
        assertEquals(CompositeTest.AND, and.getOperator());
        // and does not flatten the OR: the earlier composite becomes operand 0 and a becomes
        // operand 1.
        assertSame(or, and.getOperands().get(0));
        assertSame(a, and.getOperands().get(1));
        // A join made without naming a type is expected to report join type 1.
        assertEquals(1, new Query().from("Customer", "c").join("Order", "o", "c.id", "o.cust")
                .getJoinCriteria().item(0).getJoinType());
    }

    @Test
    public void peekWaitsForARequest() throws Exception {
        final SynchronizationRequestQueue queue = new SynchronizationRequestQueue();
        // A one-element array lets the anonymous thread hand its result back, because a local
        // variable it captures must be effectively final.
        final boolean[] seen = new boolean[1];
        Thread waiter = new Thread() {
            public void run() {
                seen[0] = queue.peek();
            }
        };
        waiter.start();
        // After 200 ms the waiter must still be blocked in peek, because the queue is empty.
        waiter.join(200);
        assertTrue(waiter.isAlive());
        SynchronizationRequest request = new SynchronizationRequest();
        queue.enqueue(request);
        waiter.join(5000);
        assertFalse(waiter.isAlive());
        assertTrue(seen[0]);
        // peek only looks. The request is still there for dequeue, which then leaves the queue
        // with size 0.
        assertSame(request, queue.dequeue());
        assertEquals(0, queue.size());
    }
}
