package com.tibco.neo.svar;

import com.tibco.neo.svar.svarmodel.SymbolTable;
import com.tibco.neo.svar.svarmodel.SymbolTableList;

/**
 * A <code>SvarResolverHelpers</code> class contains helper methods
 * for working with {@link SvarResolver} instances.
 *  
 *
 */
public class SvarResolverHelpers
{
  /**
   * Creates a resolver chain from a <code>SymbolTableList</code> instance
   * plus the <code>DynamicSvarResolver</code>
   * instance and returns the head of the chain.
   * 
   * @param stl the symbol table list to convert
   * @return an svar resolver chain to return
   */
  public static SvarResolver createResolverChainFromSymbolTableList(SymbolTableList stl)
  {
    // Start with the dynamic resolver at the end of the chain
    SvarResolver last = new DynamicSvarResolver();

    if (stl == null)
    {
      return last;
    }

    // The chain is built from the last table back, so table 0 ends up at the head and is asked
    // first. Tables [A, B] give A, then B, then the dynamic resolver.
    for (int i = stl.getSymbolTables().size() - 1; i >= 0; i--)
    {
      last = new SymbolTableSvarResolver(last, (SymbolTable) stl.getSymbolTables().get(i));
    }

    return last;
  }
}
