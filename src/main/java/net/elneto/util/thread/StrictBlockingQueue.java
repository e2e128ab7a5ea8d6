/*
 * Bounded LinkedBlockingQueue that accepts an element only if it is an instance of a class
 * registered through addAllowedClass. Each overridden insertion method checks the element before
 * delegating to the parent and throws IllegalArgumentException on rejection. The list starts
 * empty, so these inserts fail until a class is registered.
 */
package net.elneto.util.thread;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StrictBlockingQueue<T> extends LinkedBlockingQueue<T> implements
    BlockingQueue<T> {

  private static final long serialVersionUID = -8767657443214194248L;
  
  /**
   * Matched with isInstance, so subclasses of a registered class are accepted too, and registering
   * a class twice only repeats a check.
   */
  private List<Class<? extends T>> _allowedClasses;
  
  public StrictBlockingQueue (int capacity) {
    super(capacity);
    _allowedClasses = new LinkedList<>();
  }
  
  public void addAllowedClass (Class<? extends T> c) {
    _allowedClasses.add(c);
  }
  
  // True if the element is an instance of any registered class.
  private boolean allowed (T e) {
    for (Class<?> c : _allowedClasses)
      if (c.isInstance(e)) return true;
    return false;
  }
  
  @Override
  public boolean add (T e) {
    if (allowed(e)) return super.add(e);
    // A null element fails the check and then throws NullPointerException from getClass here.
    throw new IllegalArgumentException("Class type not allowed: " + e.getClass().toString());
  }
  
  @Override
  public boolean offer (T e) {
    if (allowed(e)) return super.offer(e);
    throw new IllegalArgumentException("Class type not allowed: " + e.getClass().toString());
  }
  
  @Override
  public boolean offer (T e, long timeout, TimeUnit unit) throws InterruptedException  {
    // The check runs before any waiting, so a disallowed element is rejected at once rather than
    // after the timeout.
    if (allowed(e)) return super.offer(e, timeout, unit);
    throw new IllegalArgumentException("Class type not allowed: " + e.getClass().toString());
  }
  
  @Override
  public void put (T e) throws InterruptedException {
    if (allowed(e)) {
      super.put(e);
      return;
    }
    throw new IllegalArgumentException("Class type not allowed: " + e.getClass().toString());
  }

}
