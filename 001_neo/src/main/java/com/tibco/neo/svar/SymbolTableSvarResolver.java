package com.tibco.neo.svar;

import com.tibco.neo.svar.svarmodel.SymbolTable;

/**
 * An <code>SymbolTableSvarResolver</code> class is an {@link SvarResolver} subclass that
 * extends the base SvarResolver class to retrieve a value for an {@link SvarExpr} from
 * a {@link SymbolTable}. The {@link SvarResolver} uses the svar name as the key to retrieve 
 * the value from the symbol table.
 * <p>
 * If the symbol table has no value for the name, {@link #resolve(SvarExpr)} returns
 * <code>null</code>, which signifies to the resolveVariable() method (of the
 * {@link SvarResolver} class) that this variable could not be resolved, in which case
 * the resolveVariable() method will then see if resolution can be made further down
 * the chain of parents.
 *  
 *
 */
public class SymbolTableSvarResolver extends SvarResolver
{
  // The symbol table from which the SvarExpr keys are looked up.
  private SymbolTable symbolTable;


  // CONSTRUCTORS

  /**
   * Constructs an <code>SymbolTableSvarResolver</code> with the given <code>SymbolTable</code>.
   * 
   * @param aTable the symbol table for this new <code>SymbolTableSvarResolver</code>
   */
  public SymbolTableSvarResolver(SymbolTable aTable)
  {
    this(null, aTable);
  }


  /**
   * Constructs an <code>SymbolTableSvarResolver</code> with the given parent svar resolver
   * and symbol table.
   * 
   * @param parent the parent SVar resolver for this new <code>SymbolTableSvarResolver</code>
   * @param aTable the symbol table for this new <code>SymbolTableSvarResolver</code>
   */
  public SymbolTableSvarResolver(SvarResolver parent, SymbolTable aTable)
  {
    super(parent);
    // A null table is accepted here, but resolve then throws NullPointerException, so a table is
    // needed before resolving.
    symbolTable = aTable;
  }


  /**
   * Returns the symbol table that this resolver uses to retrieve values.
   * 
   * @return the symbol table this resolved uses, or <code>null</code> if this instance
   *            was constructed with a <code>null</code> table.
   */
  public SymbolTable getSymbolTable()
  {
    return symbolTable;
  }


  // ABSTRACT IMPLEMENTATION

  /**
   * Resolves an {@link SvarExpr} by retrieving the value from the {@link SymbolTable} with
   * a key of the SvarExpr name.
   *
   * @param expr the svar expression to resolve
   * @return the value retrieved from the symbol table, or
   *         <code>null</code> if this resolver cannot resolve this instance
   */
  protected String resolve(SvarExpr expr)
  {
    // The svar name is used as the key unchanged. A null result means not found and passes the
    // lookup to the parent, while an empty string stops it here.
    return symbolTable.getVariable(expr.getSvarName());
  }

}
