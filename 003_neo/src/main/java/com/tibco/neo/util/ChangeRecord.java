package com.tibco.neo.util;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;

import java.util.List;
import java.util.ListIterator;

/**
 * Base class for change records that can be committed or rolled back.
 *
 */
public abstract class ChangeRecord {

  /**
   * Holds at most one rollback failure per record; a later call to setRollbackFailureException
   * replaces an earlier one. It is read only by handleFailureWithThrow, right after that record's
   * onFailure.
   */
  private BaseException rollbackFailureException;

  /**
   * Performs the commit for all change records passed.
   *
   * @param records All change record classes will be passed in.
   *
   * @throws BaseException Is thrown out of the call to the commit method for any record that throws an exception.
   */
  public static void handleSuccess(List<? extends ChangeRecord> records) throws BaseException {
    if (records != null) {
      // Records are committed in list order. The first commit that throws stops the loop, and the
      // later records are not committed.
      for (ChangeRecord record : records) {
        record.onSuccess();
      }
    }
  }

  /**
   * Rolls back all of the passed in change records. Any exceptions thrown will be
   * hidden.
   * @param records All change record classes will be passed in.
   */
  public static void handleFailure(List<? extends ChangeRecord> records) {
    // Same rollback as handleFailureWithThrow. Only ContainingException is caught, so a runtime
    // exception from onFailure still escapes.
    try {
      handleFailureWithThrow(records);
    }
    // rollback failures are ignored here
    catch (ContainingException e) {
    }
  }

  /**
   * Rolls back all of the passed in change records, last record first, and propagates all exceptions that
   * occurred during rollback.
   *
   * @param records All change record classes will be passed in.
   *
   * @throws ContainingException Thrown when at least one record failed to roll back.
   */
  public static void handleFailureWithThrow(List<? extends ChangeRecord> records) throws ContainingException {
    // A null list means there is nothing to roll back, so no exception is thrown.
    if (records == null) {
      return;
    }

    ContainingException containingException = new ContainingException(UtilMessageBundle.CHANGE_ROLLBACK_FAILURE_CONTAINER);
    // Starting past the last element undoes records in reverse order of creation. For records A,
    // B, C, rollback runs C, then B, then A.
    ListIterator<? extends ChangeRecord> it = records.listIterator(records.size());

    while (it.hasPrevious()) {
      ChangeRecord record = it.previous();
      // onFailure is expected to record problems rather than throw. An exception escaping here
      // would skip every earlier record.
      record.onFailure();
      BaseException rollbackException = record.rollbackFailureException;
      if (rollbackException != null) {
        containingException.addChild(rollbackException);
      }
    }

    // The container is thrown only if it has at least one child.
    if (containingException.getChildCount() > 0) {
      throw containingException;
    }
  }

  /**
   * A helper method to assist with handling exceptions from transactions. This method will attempt
   * to roll back all changes and will propagate all exceptions that occurred.
   *
   * <pre>
   * public void methodDoingAFileTransaction() throws BaseException {
   *
   *   boolean committed = false;
   *
   *   List<ChangeRecord> records = new ArrayList<ChangeRecord>();
   *   try {
   *     doSomethingThatThrowsBaseException(records);
   *     committed = true;
   *   }
   *   catch (BaseException e) {
   *     throw ChangeRecord.handleFailureWithThrow(records, e);
   *   }
   *   finally {
   *     if (!committed) {
   *       ChangeRecord.handleFailure(records);
   *     }
   *   }
   * }
   * </pre>
   *
   * @param records The records created during the course of the transaction.
   * @param originalException The original transaction exception.
   *
   * @return Returns <code>originalException</code> if there were no exceptions thrown during rollback,
   * otherwise returns a new ContainingException with the original exception's message and cause that
   * contains any exceptions that occurred during rollback.
   */
  public static BaseException handleFailureWithThrow(List<ChangeRecord> records, BaseException originalException) {
    try {
      if (records != null) {
        handleFailureWithThrow(records);
      }
      // With no rollback failures, the caller gets back the very same exception instance.
      return originalException;
    }
    catch (ContainingException rollbackException) {
      // The new exception copies the original's message and cause, and gets the rollback failures
      // as children.
      ContainingException containingException = new ContainingException(originalException.getLocalizableMessage(), originalException.getCause());
      containingException.addChildren(rollbackException.getChildren());
      return containingException;
    }
  }

  /**
   * Commits the actions for this record. Any exceptions thrown by a commit method are thrown from
   * {@link #handleSuccess(List)}.
   *
   * @throws BaseException If the commit fails.
   */
  public abstract void onSuccess() throws BaseException;

  /**
   * Rolls back the actions for this record. Any exceptions that are thrown from an onFailure method should be
   * caught, and any BaseExceptions should be set as a rollback failure exception.
   */
  public abstract void onFailure();

  /**
   * Meant to be called from onFailure; it stores a rollback failure without interrupting the
   * caller.
   */
  protected void setRollbackFailureException(BaseException e) { rollbackFailureException = e; }
}
