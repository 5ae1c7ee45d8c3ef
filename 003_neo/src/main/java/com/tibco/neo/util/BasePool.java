package com.tibco.neo.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Thread safe generic pooling class.
 */
public abstract class BasePool<T>
{
   /**
    * Idle objects waiting to be handed out; capacity is maxLevel.
    */
   private final BlockingQueue<T> pool;
   private final int poolSize;
   /**
    * Identity map of every object this pool created and has not removed. repool accepts only
    * members, and this map's monitor guards creation and remaining.
    */
   protected final Map<T, T> createdObjects;
   /**
    * How many more objects may be created: it starts at maxLevel, drops on each creation and rises
    * on each removal.
    */
   private volatile int remaining;

   /**
    * Create a pooled object factory.
    *
    * @param minLevel the minimum level.
    * @param maxLevel the maximum level.
    */
   protected BasePool(int minLevel, int maxLevel)
   {
      pool = new ArrayBlockingQueue<T>(maxLevel, true);
      // minLevel is only the number of objects initPool creates up front.
      poolSize = minLevel;
      createdObjects = Collections.synchronizedMap(new IdentityHashMap<T, T>(maxLevel));
      remaining = maxLevel;
   }

   /**
    * Create a new object.
    *
    * @return a new T object.
    */
   protected abstract T createObject();

   /**
    * Destroy an object.
    *
    * @param object the object to destroy.
    */
   protected abstract void destroyObject(T object);

   /**
    * Tell if the pool is empty.
    *
    * @return true if the pool is empty.
    */
   public boolean isEmpty()
   {
      return pool.isEmpty();
   }

   /**
    * Is there any space for a new object?
    *
    * @return true if there is space for a new object.
    */
   public boolean hasSpace()
   {
      synchronized(createdObjects)
      {
         return remaining > 0;
      }
   }

   /**
    * Initialize the pool.
    */
   protected void initPool()
   {
      synchronized(createdObjects)
      {
         // Counting starts at the current pool size, so repeated calls only top the pool up to
         // minLevel.
         for(int i = pool.size(); i < poolSize; ++i)
         {
            final T obj = createObject();
            if(obj != null)
            {
               pool.add(obj);
               createdObjects.put(obj, obj);
            }
            // This counts against the limit even when createObject returns null.
            remaining--;
         }
      }
   }

   /**
    * Obtain an object from the pool.  If there isn't one in the pool then this
    * blocks until there is one or space in the pool to create one.
    *
    * @return an object obtained from the pool.
    */
   public T getObject()
   {
      // Fast path without the lock when an idle object is ready.
      T object = pool.poll();
      if(object == null)
      {
         synchronized(createdObjects)
         {
            if(remaining > 0)
            {
               object = createObject();
               if(object != null)
               {
                  remaining--;
                  createdObjects.put(object, object);
               }
               // The new object is handed straight to this caller.
               return object;
            }
         }

         // With no room left to create, take blocks until something is repooled.

         try
         {
            object = pool.take();
         }
         catch(InterruptedException ex)
         {
            // An interrupt while waiting surfaces as an unchecked exception.
            throw new RuntimeException(ex);
         }
      }

      return object;
   }

   /**
    * Empty out the pool.
    *
    * @return the number of created objects still outstanding.
    */
   public int emptyPool()
   {
      List<T> l = new ArrayList<T>(pool.size());
      synchronized(createdObjects)
      {
         // Only idle objects are destroyed. Objects handed out stay in createdObjects and are
         // counted in the return value.
         pool.drainTo(l);
         for(int i = 0; i < l.size(); ++i)
         {
            final T obj = l.get(i);
            createdObjects.remove(obj);
            remaining++;
         }
         for(int i = 0; i < l.size(); ++i)
         {
            destroyObject(l.get(i));
         }
         return createdObjects.size();
      }
   }

   /**
    * Re-add a previously used object to the pool.
    *
    * @param object the object to re-pool.
    */
   public boolean repool(T object)
   {
      if(object == null || !createdObjects.containsKey(object))
      {
         return false;
      }
      return pool.offer(object);
   }

   /**
    * Remove an object from the pool and the creation map.
    *
    * @param object the object to remove.
    */
   public boolean remove(T object)
   {
      if(object == null)
      {
         return false;
      }
      synchronized(createdObjects)
      {
         if(createdObjects.remove(object) != null)
         {
            pool.remove(object);
            remaining++;
            // Destroyed while holding the lock, after the bookkeeping is done.
            destroyObject(object);
            return true;
         }
         return false;
      }
   }

   /**
    * Finalize.
    *
    * @throws Throwable if an error occurs.
    */
   @Override
   protected void finalize() throws Throwable
   {
      emptyPool();
      super.finalize();
   }
}
