/*
 * Tests the substitution jobs end to end: resolving %%name%% references against symbol tables
 * built by chain, escaping one value for each syntax type of the basic registry, and writing
 * templates into the attributes of a model bean. Each test builds its resolver through chain and
 * checks results by value. Failures are checked through the message of the first child of the
 * ContainingException thrown. The bean test builds its EClass at run time and attaches it to the
 * Endpoint class declared here, so the bean's attributes exist only in that dynamic class.
 */
package com.tibco.neo.svar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.svar.svarmodel.SubstitutableObject;
import com.tibco.neo.svar.svarmodel.SubstitutionBinding;
import com.tibco.neo.svar.svarmodel.SvarmodelFactory;
import com.tibco.neo.svar.svarmodel.SvarmodelPackage;
import com.tibco.neo.svar.svarmodel.SymbolTable;
import com.tibco.neo.svar.svarmodel.SymbolTableList;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.junit.Test;

/** Substitution of %%variables%%, escaping by syntax type, model-bean substitution. */
public class SvarJobsTest
{
  /**
   * Builds one symbol table from alternating name, value pairs. For example
   * ("host","db","port","5432") gives two variables. It wraps the table in a list and turns that
   * into a resolver chain. An odd count of arguments throws ArrayIndexOutOfBoundsException when
   * the last name is read.
   */
  private static SvarResolver chain(String... nameValues)
  {
    SymbolTable table = SvarmodelFactory.eINSTANCE.createSymbolTable();
    for (int i = 0; i < nameValues.length; i += 2)
      table.addVariable(nameValues[i], nameValues[i + 1]);
    SymbolTableList list = SvarmodelFactory.eINSTANCE.createSymbolTableList();
    list.getSymbolTables().add(table);
    return SvarResolverHelpers.createResolverChainFromSymbolTableList(list);
  }

  @Test
  public void substitutesVariablesAndReportsUnknownOnes() throws Exception
  {
    // Set before substitution so that %%systemProperties(svar.test.prop)%% reads "on".
    System.setProperty("svar.test.prop", "on");
    StringSubstituter s = new StringSubstituter(chain("host", "a<b", "url", "http://%%host%%", "loop", "x%%loop%%"));
    String year = new SimpleDateFormat("yyyy").format(new Date());
    assertEquals("a&lt;b:8080 " + year + " on http://a<b",
      s.substitute("%%host(,XML)%%:%%port(,,,8080)%% %%date(yyyy)%% %%systemProperties(svar.test.prop)%% %%url%%"));
    try
    {
      // An unknown variable fails even when a syntax type is given, and the first child of the
      // thrown exception names it.
      s.substitute("x %%nope(,XML)%% y");
      fail();
    }
    catch (ContainingException e)
    {
      assertEquals("The substitution variable \"nope\" has no value.", e.getChildren().get(0).getMessage());
    }
    try
    {
      // A variable whose value refers to itself is reported as having no value instead of
      // expanding without end.
      s.substitute("%%loop%%");
      fail();
    }
    catch (ContainingException e)
    {
      assertEquals("The substitution variable \"loop\" has no value.", e.getChildren().get(0).getMessage());
    }
  }

  @Test
  public void escapesEachSyntaxType() throws Exception
  {
    // One value holding every character that some handler changes: quote, space, angle brackets,
    // ampersand, double quote, slash, dollar, dot, star, percent and backslash.
    String v = "a'b <c>&\"/$ .*%\\";
    String[][] expected = {
      { "DatabaseTableName", "abc" },
      { "HawkMicroagentName", "ab c " },
      { "HTMLString", "a&#39;b &lt;c&gt;&amp;&quot;/$ .*%\\" },
      { "Identity", v },
      { "Javascript", "a\\'b <c>&\\\"\\/$ .*%\\\\" },
      { "RVSubjectElement", "a'b <c%3E&\"/$ %2E%2A%25\\" },
      { "Regexp", "a'b <c>&\"/$ .*%\\\\" },
      { "SQLString", "a''b <c>&\"/$ .*%\\" },
      { "URL", "a%27b%20%3Cc%3E%26%22%2F%24%20.*%25%5C" },
      { "WAPString", "a&apos;b &lt;c&gt;&amp;&quot;/$$ .*%\\" },
      { "XML", "a&apos;b &lt;c&gt;&amp;&quot;/$ .*%\\" } };
    // Comparing the registry size to the 11 rows makes a newly registered handler without an
    // expected row fail this test.
    assertEquals(expected.length, EscapeHandlerRegistry.BASIC_REGISTRY.size());
    for (String[] e : expected)
    {
      EscapeHandler h = EscapeHandlerRegistry.BASIC_REGISTRY.getEscapeHandler(e[0]);
      assertEquals(e[0], e[1], h.escape(v));
      // requiresEscape must be true for this value on every handler except Identity, which returns
      // the value unchanged.
      assertEquals(e[0], !e[0].equals("Identity"), h.requiresEscape(v));
    }
  }

  /** A substitutable bean whose class adds two attributes to SubstitutableObject. */
  public static class Endpoint extends com.tibco.neo.svar.svarmodel.impl.SubstitutableObjectImpl
  {
  }

  @Test
  public void appliesBindingsToAttributes() throws Exception
  {
    // Builds at run time an EClass named Endpoint that extends SubstitutableObject and has a
    // String host attribute and an int port attribute.
    EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
    pkg.setNsURI("urn:test:endpoint");
    EClass cls = EcoreFactory.eINSTANCE.createEClass();
    cls.setName("Endpoint");
    cls.getESuperTypes().add(SvarmodelPackage.eINSTANCE.getSubstitutableObject());
    pkg.getEClassifiers().add(cls);
    for (Object[] a : new Object[][] { { "host", EcorePackage.Literals.ESTRING }, { "port", EcorePackage.Literals.EINT } })
    {
      EAttribute attr = EcoreFactory.eINSTANCE.createEAttribute();
      attr.setName((String) a[0]);
      attr.setEType((org.eclipse.emf.ecore.EClassifier) a[1]);
      cls.getEStructuralFeatures().add(attr);
    }
    Endpoint bean = new Endpoint();
    ((EObjectImpl) bean).eSetClass(cls);
    SubstitutableObject obj = bean;
    // Rows are attribute, template, locked. The third row puts a locked binding with template 1 on
    // port, beside the unlocked one.
    String[][] bindings = { { "host", "%%host%%.example", "false" }, { "port", "%%port%%", "false" }, { "port", "1", "true" } };
    for (String[] b : bindings)
    {
      SubstitutionBinding binding = SvarmodelFactory.eINSTANCE.createSubstitutionBinding();
      binding.setPropName(b[0]);
      binding.setTemplate(b[1]);
      binding.setLocked(Boolean.parseBoolean(b[2]));
      obj.getSubstitutionBindings().add(binding);
    }
    // host resolves to db, so the host attribute becomes db.example. port resolves to the string
    // 5432, which ends in the int attribute as 5432 and not as 1 from the locked binding.
    ModelBeanSubstituter substituter = new ModelBeanSubstituter(chain("host", "db", "port", "5432"));
    substituter.substitute(bean, ModelBeanGraphTraverser.CONTAINED_REFERENCES);
    assertEquals("db.example", bean.eGet(cls.getEStructuralFeature("host")));
    assertEquals(5432, bean.eGet(cls.getEStructuralFeature("port")));
    ((SubstitutionBinding) obj.getSubstitutionBindings().get(0)).setTemplate("%%host%%.test");
    // Running again after the template changed shows that bindings are read on every call, giving
    // db.test.
    substituter.substitute(bean, ModelBeanGraphTraverser.CONTAINED_REFERENCES);
    assertEquals("db.test", bean.eGet(cls.getEStructuralFeature("host")));

    ((SubstitutionBinding) obj.getSubstitutionBindings().get(1)).setTemplate("%%host%%");
    try
    {
      // port's template now yields db, which cannot be converted to int. OBJECT_ONLY visits just
      // this bean, and the conversion error comes back as a child of the ContainingException.
      new ModelBeanSubstituter(chain("host", "db")).substitute(bean, ModelBeanGraphTraverser.OBJECT_ONLY);
      fail();
    }
    catch (ContainingException e)
    {
      assertTrue(e.getChildren().get(0).getMessage(), e.getChildren().get(0).getMessage().contains("\"db\" is not a valid int"));
    }
  }
}
