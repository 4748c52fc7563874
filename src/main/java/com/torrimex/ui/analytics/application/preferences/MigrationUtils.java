package com.torrimex.ui.analytics.application.preferences;

import com.torrimex.repository.DeploymentSpecpreset;
import com.torrimex.repository.MainDeliverable;
import com.torrimex.repository.Repository;
import com.torrimex.repository.RepositoryFactory;
import com.torrimex.repository.util.RepositoryUtils;
import com.torrimex.ui.analytics.application.Activator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Migration utils
 * 
 */
public class MigrationUtils {

	/**
	 * Logger.
	 */
	private static final Logger logger = LogManager.getLogger(MigrationUtils.class);

	/**
	 * Open error dialog
	 * @param e The exception
	 */
	public static void openPopup(Exception e) {
		logger.warn("unexpected", e); //$NON-NLS-1$
		Status status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, e.toString());
		ErrorDialog.openError(Display.getCurrent().getActiveShell(), Messages.MigrationUtils_0, Messages.MigrationUtils_1, status);
	}

	/**
	 * A name as text of a table whose markup is enabled
	 * @param name The name
	 * @return the name with its markup characters escaped
	 */
	public static String escapeMarkup(String name) {
		return name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Return definition scheme that already contains same value
	 * @param deliverable A main deliverable
	 * @param schemes A list of deliverable definition scheme
	 * @return if exist a scheme with same value return it, otherwise return null 
	 */
	private static DeploymentSpecpreset schemeAlreadyExist(MainDeliverable deliverable, Set<DeploymentSpecpreset> schemes) {
		for(DeploymentSpecpreset scheme : schemes){
			// A preset matches only when conf, runtime, WSDL flag and publication all agree; the
			// first match in iteration order wins.
			if(compareConf(scheme, deliverable) && compareRuntime(scheme, deliverable) && compareIsWsdl(scheme, deliverable) &&comparePublication(scheme, deliverable)){
				return scheme;
			}
		}
		
		// Falls back to presets already stored in the repository, so a deliverable matching an
		// existing preset reuses it instead of getting a new one; presets created in this run are
		// checked first.
		for(DeploymentSpecpreset scheme : deliverable.getProcess().getRepository().getDeploymentSpecpreset()){
			if(compareConf(scheme, deliverable) && compareRuntime(scheme, deliverable) && compareIsWsdl(scheme, deliverable) &&comparePublication(scheme, deliverable)){
				return scheme;
			}
		}
		return null;
	}

	/**
	 * Compare Publication of scheme and deliverable
	 * @param scheme the deliverable scheme a same scheme
	 * @param deliverable a main deliverable
	 * @return true if publication is the same, otherwise return false.
	 */
	private static boolean comparePublication(DeploymentSpecpreset scheme, MainDeliverable deliverable) {
		// Remote availability of the preset is compared against the deliverable's WSDL flag, not a
		// separate publication field.
		if(scheme.isRemoteAvailable() == deliverable.isIsWsdl()){
			return true;
		}
		return false;
	}

	/**
	 * Compare isWsdl of scheme and deliverable
	 * @param scheme the deliverable scheme a same scheme
	 * @param deliverable a main deliverable
	 * @return true if isWsdl is the same, otherwise return false.
	 */
	private static boolean compareIsWsdl(DeploymentSpecpreset scheme, MainDeliverable deliverable) {
		if(scheme.isIsWsdl() == deliverable.isIsWsdl()) {
			return true;
		}
		return false;
	}

	/**
	 * Compare runtime values of scheme and deliverable
	 * @param scheme the deliverable scheme a same scheme
	 * @param deliverable a main deliverable
	 * @return true if runtime is the same, otherwise return false.
	 */
	private static boolean compareRuntime(DeploymentSpecpreset scheme, MainDeliverable deliverable) {
		// Two null-or-empty runtimes count as equal; if only the deliverable side has values, the
		// preset's runtime is dereferenced directly.
		if(scheme.getRuntime() != null && !scheme.getRuntime().isEmpty() || RepositoryUtils.getMainDeliverableRuntime(deliverable) != null && !(RepositoryUtils.getMainDeliverableRuntime(deliverable).isEmpty())){
			if(!(scheme.getRuntime().equals(RepositoryUtils.getMainDeliverableRuntime(deliverable)))){
				return false;
			}
		}
		return true;
	}

	/**
	 * compare conf values of scheme and deliverable
	 * @param scheme the deliverable scheme a same scheme
	 * @param deliverable a main deliverable
	 * @return true if conf is the same, otherwise return false.
	 */
	private static boolean compareConf(DeploymentSpecpreset scheme, MainDeliverable deliverable) {
		// Same rule as the runtime check: both null or empty means equal, otherwise the lists must
		// be equal element by element.
		if(scheme.getConf() != null && !scheme.getConf().isEmpty() || deliverable.getConf() != null && !deliverable.getConf().isEmpty()){
			if(!(scheme.getConf().equals(deliverable.getConf()))){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Check if a scheme name already exist
	 * @param repo the current repository 
	 * @param name name to test
	 * @param computedName all names already generated
	 * @return true if name already exist, otherwise return false.
	 */
	private static boolean isSchemeNameExist(Repository repo, String name, List<String> computedName) {
		// Names handed out earlier in this run are checked first, because those presets may not be
		// visible in the repository list yet.
		if(computedName.contains(name)){
			return true;
		}
		for(DeploymentSpecpreset scheme : repo.getDeploymentSpecpreset()){
			if(scheme.getName().equals(name)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Generate a scheme name 
	 * @param repo the current repository 
	 * @param prefixName prefix of the name 
	 * @param computedName all names already generated
	 * @return a name
	 */
	private static String generateSchemeName(Repository repo, String prefixName, List<String> computedName) {
		String name = "";
		if(isSchemeNameExist(repo, prefixName, computedName)){
			int i = 1;
			// Tries suffixes _1, _2 and so on until a free one is found; for example, with
			// "load_scheme" and "load_scheme_1" taken, the result is "load_scheme_2".
			while(name.isEmpty()){
				if(isSchemeNameExist(repo, prefixName + "_" + String.valueOf(i), computedName)){
					i++;
				} else {
					name = prefixName + "_" + String.valueOf(i);
				}
			}
		} else {
			name = prefixName;
		}
		// Recording the name keeps two new presets from this run from both getting the same
		// suffix.
		computedName.add(name);
		return name;
	}

	/**
	 * Generate definition scheme of repositories
	 * @param repository the current repository
	 */
	public static void generateRepositoryScheme(Repository repository) {
		Map<DeploymentSpecpreset, List<MainDeliverable>> mapSchemes = new HashMap<DeploymentSpecpreset, List<MainDeliverable>>();
		List<String> computedName = new ArrayList<String>();
		for(com.torrimex.repository.Process process : repository.getProcess()){
			for(MainDeliverable d : process.getDeliverable()){
				// Only deliverables without a preset are migrated, so running this again leaves
				// already assigned deliverables unchanged.
				if(d.getPreset() == null){
					DeploymentSpecpreset scheme = schemeAlreadyExist(d, mapSchemes.keySet());
					if(scheme == null){
						scheme = RepositoryFactory.eINSTANCE.createDeploymentSpecpreset();
						scheme.getConf().addAll(d.getConf());
						scheme.getRuntime().addAll(d.getRuntime());
						scheme.setIsWsdl(d.isIsWsdl());
						scheme.setRemoteAvailable(d.isIsWsdl());
						// The repository page keys its scheme-to-target map by preset id.
						scheme.setId(EcoreUtil.generateUUID());
						/*Replace " " in name by "_"*/
						scheme.setName(generateSchemeName(repository, d.getName().replaceAll(" ", "_") + "_scheme", computedName));
						scheme.setAuthor(d.getAuthor());
						
						// The preset is added to the repository at once, so later name checks and
						// fallback lookups also see it.
						repository.getDeploymentSpecpreset().add(scheme);
						List<MainDeliverable> list = new ArrayList<MainDeliverable>();
						list.add(d);
						mapSchemes.put(scheme, list);
					} else {
						// A match found among the repository's stored presets becomes a key of the
						// map too, so that deliverable gets that preset.
						mapSchemes.computeIfAbsent(scheme, k -> new ArrayList<MainDeliverable>()).add(d);
					}
				}
			}
		}
		// Presets are assigned only after every process has been scanned, so the preset check at
		// the top of the loop still sees null for all deliverables.
		for(DeploymentSpecpreset scheme : mapSchemes.keySet()){
			for(MainDeliverable md : mapSchemes.get(scheme)){
				md.setPreset(scheme);
			}
		}
		computedName.clear();
	}

	
	
}
