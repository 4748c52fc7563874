/*
 * Stand-in for the JNDI naming provider an application server gives: serves one JDBC data source,
 * an H2 database on this machine, under one name. Named by the settings torrimex.jndi.name
 * (default "jdbc/analytics") and torrimex.jndi.url (default: an H2 file under the home folder);
 * started by java.naming.factory.initial=standin.naming.DataSourceContextFactory.
 */
package standin.naming;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcDataSource;

public class DataSourceContextFactory implements InitialContextFactory {

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) {
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "lookup":
				return lookup(String.valueOf(args[0]));
			case "getEnvironment":
				return new Hashtable<>(environment);
			case "close":
				return null;
			default:
				throw new OperationNotSupportedException(method.getName());
			}
		});
	}

	private static Object lookup(String name) throws NameNotFoundException {
		String served = System.getProperty("torrimex.jndi.name", "jdbc/analytics"); //$NON-NLS-1$ //$NON-NLS-2$
		if (!name.equals(served) && !name.equals("java:comp/env/" + served)) { //$NON-NLS-1$
			throw new NameNotFoundException(name + " is not bound"); //$NON-NLS-1$
		}
		JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL(System.getProperty("torrimex.jndi.url", //$NON-NLS-1$
				"jdbc:h2:file:" + System.getProperty("torrimex.home", System.getProperty("user.home") + "/.torrimex") + "/jndi/analytics")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		dataSource.setUser("sa"); //$NON-NLS-1$
		return dataSource;
	}
}
