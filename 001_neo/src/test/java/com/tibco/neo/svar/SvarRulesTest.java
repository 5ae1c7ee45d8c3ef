/*
 * Tests the rules of the substitution syntax and their failures, the shared behaviour of all
 * escape handlers plus the length limits of two of them, and which references a bean traversal
 * follows. The chain here takes several symbol tables in order, so a name in an earlier table
 * hides the same name in a later one. Errors found in one template are gathered and reported
 * together in a single ContainingException.
 */
package com.tibco.neo.svar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.svar.svarmodel.SubstitutableObject;
import com.tibco.neo.svar.svarmodel.SubstitutionBinding;
import com.tibco.neo.svar.svarmodel.SvarmodelFactory;
import com.tibco.neo.svar.svarmodel.SvarmodelPackage;
import com.tibco.neo.svar.svarmodel.SymbolTable;
import com.tibco.neo.svar.svarmodel.SymbolTableList;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.junit.Test;

/** Rules and error paths of substitution, escaping and model-bean substitution. */
public class SvarRulesTest
{
  /**
   * Each array becomes one table of alternating name, value pairs, added to the list in argument
   * order.
   */
  private static SvarResolver chain(String[]... tables)
  {
    SymbolTableList list = SvarmodelFactory.eINSTANCE.createSymbolTableList();
    for (String[] nameValues : tables)
    {
      SymbolTable table = SvarmodelFactory.eINSTANCE.createSymbolTable();
      for (int i = 0; i < nameValues.length; i += 2)
        table.addVariable(nameValues[i], nameValues[i + 1]);
      list.getSymbolTables().add(table);
    }
    return SvarResolverHelpers.createResolverChainFromSymbolTableList(list);
  }

  @Test
  public void templateRulesAndTheirErrors() throws Exception
  {
    // The first table shadows the second, even with an empty value; escaping runs before the length cut.
    StringSubstituter s = new StringSubstituter(chain(new String[] { "host", "", "name", "a<b" }, new String[] { "host", "h2", "other", "o" }));
    // Traced step by step. %%% gives a literal %% followed by [. host takes the empty value of the
    // first table, then ] follows. name a<b with xml escapes to a&lt;b and is then cut to 4
    // characters, a&lt. d is unknown, so its quoted default x,y'z< is used with the comma and
    // escaped quote kept, then XML-escaped. other comes from the second table.
    assertEquals("%%[]a&lt|x,y&apos;z&lt;|o", s.substitute("%%%[%%host%%]%%name(,xml,4)%%|%%d(,XML,,'x,y\\'z<')%%|%%other%%"));
    // Four faults: a non-numeric maximum length, an unknown syntax type, five parameters where at
    // most four are allowed, and a %% that is never closed.
    String template = "%%a(,,x)%% %%a(,Nope)%% %%a(1,2,3,4,5)%% %%open";
    try
    {
      s.substitute(template);
      fail();
    }
    catch (ContainingException e)
    {
      // All four errors appear in one message, in the order they occur in the template.
      assertEquals("Errors occurred while substituting variables.: The maximum length \"x\" is not a whole number., The syntax type \"Nope\" is unknown., The substitution variable expression "
        + "\"a(1,2,3,4,5)\" is not valid; expected name([param],[syntax-type],[max-length],[default-value]).,"
        + " The text \"" + template + "\" opens a substitution variable with %% that is never closed.", e.getMessage(false, true));
    }
  }

  @Test
  public void escapeHandlersPassCleanValuesAndCutLongNames()
  {
    // Every registered handler leaves plain letters alone and reports that no escape is needed.
    for (EscapeHandler h : EscapeHandlerRegistry.BASIC_REGISTRY.values())
    {
      assertFalse(h.getSyntaxType(), h.requiresEscape("abc"));
      assertEquals(h.getSyntaxType(), "abc", h.escape("abc"));
    }
    // 64 NUL characters replaced by the letter a, giving 64 letters.
    String a64 = new String(new char[64]).replace('\0', 'a');
    // Looked up in lower case while registered as HawkMicroagentName, so registry lookup ignores
    // case.
    EscapeHandler hawk = EscapeHandlerRegistry.BASIC_REGISTRY.getEscapeHandler("hawkmicroagentname");
    assertFalse(hawk.requiresEscape(a64));
    // 65 characters exceed the limit and are cut back to the first 64.
    assertTrue(hawk.requiresEscape(a64 + "a"));
    assertEquals(a64, hawk.escape(a64 + "a"));
    EscapeHandler table = EscapeHandlerRegistry.BASIC_REGISTRY.getEscapeHandler("DatabaseTableName");
    // The leading digit and the hyphen are dropped, while later digits and the underscore stay.
    // Long names are cut to 30 characters.
    assertEquals("storder_2", table.escape("1st-order_2"));
    assertEquals(a64.substring(0, 30), table.escape(a64));
  }

  @Test
  public void beanTraversalFollowsOnlyTheChosenReferences() throws Exception
  {
    // A class with a boolean flag and a peer reference to its own type. An EReference is not a
    // containment unless set so, so peer is a plain cross reference.
    EClass cls = EcoreFactory.eINSTANCE.createEClass();
    cls.getESuperTypes().add(SvarmodelPackage.eINSTANCE.getSubstitutableObject());
    EAttribute flag = EcoreFactory.eINSTANCE.createEAttribute();
    flag.setName("flag");
    flag.setEType(EcorePackage.Literals.EBOOLEAN);
    EReference peer = EcoreFactory.eINSTANCE.createEReference();
    peer.setName("peer");
    peer.setEType(cls);
    cls.getEStructuralFeatures().add(flag);
    cls.getEStructuralFeatures().add(peer);
    EcoreFactory.eINSTANCE.createEPackage().getEClassifiers().add(cls);
    SvarJobsTest.Endpoint root = new SvarJobsTest.Endpoint(), other = new SvarJobsTest.Endpoint();
    // Both beans get the same binding of flag to %%on%%.
    for (SvarJobsTest.Endpoint b : new SvarJobsTest.Endpoint[] { root, other })
    {
      ((EObjectImpl) b).eSetClass(cls);
      SubstitutionBinding binding = SvarmodelFactory.eINSTANCE.createSubstitutionBinding();
      binding.setPropName("flag");
      binding.setTemplate("%%on%%");
      ((SubstitutableObject) b).getSubstitutionBindings().add(binding);
    }
    root.eSet(peer, other);
    SvarResolver resolver = chain(new String[] { "on", "TRUE" });
    // CONTAINED_REFERENCES does not follow peer, so only root's flag is set and other keeps the
    // default false.
    new ModelBeanSubstituter(resolver).substitute(root, ModelBeanGraphTraverser.CONTAINED_REFERENCES);
    assertEquals(Boolean.TRUE, root.eGet(flag));
    assertEquals(Boolean.FALSE, other.eGet(flag));
    // ALL_REFERENCES follows peer as well, so other's flag is now set.
    new ModelBeanSubstituter(resolver).substitute(root, ModelBeanGraphTraverser.ALL_REFERENCES);
    assertEquals(Boolean.TRUE, other.eGet(flag));
  }
}
