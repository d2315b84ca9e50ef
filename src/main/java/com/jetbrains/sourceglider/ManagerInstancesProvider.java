/*
 * Builds the analysis engine's components behind one object and hands them out through getters:
 * the BDD manager, relations manager, symbol table, relations repositories, visitor manager and
 * script manager. startInit must run first. It loads message strings and configs, creates the BDD
 * and relations managers by class name with a fallback, then creates the repositories and console
 * command processor, runs the registration hooks and refreshes scripts. init then resets those
 * objects and reads the memory-limit settings. Tasks queued before runAfterInitTasks go to the UI
 * callback in insertion order, and later tasks run at once. Console commands are compiled into
 * scripts against the symbol table and run through the script manager.
 */
package com.jetbrains.sourceglider;

import com.jetbrains.sourceglider.atttributes.AttributeQueryHistory;
import com.jetbrains.sourceglider.bdd.IBDDManager;
import com.jetbrains.sourceglider.bdd.javaimpl.BDDManagerJavaImpl;
import com.jetbrains.sourceglider.relations.IRelationsManager;
import com.jetbrains.sourceglider.relations.incremental.RelationsCache;
import com.jetbrains.sourceglider.relations.plain.PlainRelationsManager;
import com.jetbrains.sourceglider.repositories.HypoteticRelationsRepository;
import com.jetbrains.sourceglider.repositories.MemoryRelationsRepository;
import com.jetbrains.sourceglider.repositories.RelationsRepository;
import com.jetbrains.sourceglider.scripts.ScriptManager;
import com.jetbrains.sourceglider.scripts.rml.RMLParseErrorCallback;
import com.jetbrains.sourceglider.scripts.rml.RMLScript;
import com.jetbrains.sourceglider.symtable.SymbolTable;
import com.jetbrains.sourceglider.symtable.WrongAttributeException;
import com.jetbrains.sourceglider.ui.FileConfigs;
import com.jetbrains.sourceglider.ui.IConfigs;
import com.jetbrains.sourceglider.ui.Messages;
import com.jetbrains.sourceglider.ui.ThreadCallback;
import com.jetbrains.sourceglider.ui.UICallback;
import com.jetbrains.sourceglider.ui.UIInstancesProvider;
import com.jetbrains.sourceglider.ui.console.Console;
import com.jetbrains.sourceglider.ui.console.ConsoleCommandProcessor;
import com.jetbrains.sourceglider.visitors.VisitorsManager;
import com.jetbrains.sourceglider.visitors.filters.ArrayFilters;
import com.jetbrains.sourceglider.visitors.filters.ThreadFilters;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class is created in three stages: composition, start of heavy initialization (possibly in background),
 * final initialization (in foreground).
 * During composition, user can add afterInitTask for performing on UI. After initialization, the tasks are run one by one
 */
public class ManagerInstancesProvider
{
	/**
	 * Resource names, resolved relative to this class's package by getURL.
	 */
	private static final String CONFIGS_FILE_NAME = "configs.properties";
	private static final String STRINGS_FILE_NAME = "strings.properties";

	public static final String KEY_ANALYSIS_STORE_LOCATION = "AnalysisStoreLocation";
	public static final String KEY_DISABLE_ATTRIBUTES_WARNING_ERROR = "DisableAttributesWarningError";
	public static final String KEY_BDD_MANAGER_CLASS = "BDDManagerClass";
	private static final String KEY_RELATIONS_MANAGER_CLASS = "RelationsManagerClass";
	private static final String KEY_MEMORY_USING_LIMIT = "MemoryUsingLimit";
	private static final String KEY_ENABLE_MEMORY_LIMIT_WARNING = "EnableMemoryLimitWarning";

	public static final String DEFAULT_BDD_MANAGER_CLASS = BDDManagerJavaImpl.class.getName();
	public static final String DEFAULT_RELATIONS_MANAGER_CLASS = PlainRelationsManager.class.getName();

	/**
	 * These are tried when the configured class cannot be created; they equal the defaults, so a
	 * failing default is retried with the same class.
	 */
	public static final String FAILSAFE_BDD_MANAGER_CLASS = BDDManagerJavaImpl.class.getName();
	public static final String FAILSAFE_RELATIONS_MANAGER_CLASS = PlainRelationsManager.class.getName();
	/**
	 * 400 * 1024 * 1024 = 419,430,400, compared with the summed memory state in isOutOfMemory.
	 */
	private static final int DEFAULT_MEMORY_USING_LIMIT = 400 * 1024 * 1024;
	private static final boolean DEFAULT_ENABLE_MEMORY_LIMIT_WARNING = true;

	private static final boolean DEFAULT_DISABLE_ATTRIBUTES_WARNING_ERROR = false;

	protected IBDDManager bddManager;
	protected RelationsCache relationsCache;
	protected IRelationsManager relationsManager;
	protected SymbolTable symbolTable;
	protected RelationsRepository relationsRepository;
	protected HypoteticRelationsRepository hypoteticRepository;
	protected ArrayFilters arrayFilters;
	protected ThreadFilters threadFilters;
	protected VisitorsManager visitorsManager;
	protected ScriptManager scriptManager;
	protected AttributeQueryHistory queryHistory = new AttributeQueryHistory();
	/**
	 * A field initializer, so createUIInstancesProvider runs during construction before any
	 * subclass constructor body; an override must not depend on subclass fields.
	 */
	private final UIInstancesProvider uiInstancesProvider = createUIInstancesProvider();

	// there are functions that must be called from EventDispatchThread. 
	private List<Runnable> afterInitUITasks = new ArrayList<Runnable>();
	/**
	 * Only afterInitTasksPerformed decides whether addAfterInitUITask runs a task at once or
	 * queues it; afterInitTasksStarted is set before the queued tasks are dispatched.
	 */
	protected boolean afterInitTasksStarted = false;
	protected boolean afterInitTasksPerformed = false;

	/**
	 * Both stay at zero/false until init runs, so isOutOfMemory returns false before then.
	 */
	private int memoryLimit;
	private boolean memoryLimitWarningEnabled;

	protected UIInstancesProvider createUIInstancesProvider()
	{
		return new UIInstancesProvider();
	}

	public UIInstancesProvider getUIInstancesProvider()
	{
		return uiInstancesProvider;
	}

	public UICallback getUICallback()
	{
		return uiInstancesProvider.getUICallback();
	}

	public Console getConsole()
	{
		return uiInstancesProvider.getConsole();
	}

	public void initConfigs()
	{
		// A missing configs resource falls back to a stub. The URL is turned into a path through a
		// URI, which expects a file: URL; for any other scheme the File constructor throws.
		URL url = getURL(CONFIGS_FILE_NAME);
		if (url == null)
			uiInstancesProvider.setConfigs(new IConfigs.ConfigsStub());
		else
			uiInstancesProvider.setConfigs(new FileConfigs(new File(URI.create(url.toString())).getPath(), uiInstancesProvider.getUICallback()));

	}

	public boolean initBDDManager()
	{
		String bddClassName = uiInstancesProvider.getConfigs().getValue(KEY_BDD_MANAGER_CLASS, DEFAULT_BDD_MANAGER_CLASS);
		try
		{
			uiInstancesProvider.getConsole().print(Messages.getString(ManagerInstancesProvider.class.getName() + "-1"));
			// Reflection needs a public no-argument constructor. Throwable is caught so that
			// linkage errors also reach the fallback; the first failure is reported as non-fatal,
			// and only a failed fallback is reported with the fatal flag and makes this return
			// false.
			bddManager = (IBDDManager) Class.forName(bddClassName).newInstance();
			bddManager.startInit();
			uiInstancesProvider.getConsole().println(Messages.getString(ManagerInstancesProvider.class.getName() + "-OK"));
		}
		catch (Throwable e)
		{
			uiInstancesProvider.getConsole().println(Messages.getString(ManagerInstancesProvider.class.getName() + "-Failed"));
			uiInstancesProvider.getUICallback().showError(Messages.getString(ManagerInstancesProvider.class.getName() + "-2"), e, false);
			try
			{
				uiInstancesProvider.getConsole().print(Messages.getString(ManagerInstancesProvider.class.getName() + "-3"));
				bddManager = (IBDDManager) Class.forName(FAILSAFE_BDD_MANAGER_CLASS).newInstance();
				bddManager.startInit();
				uiInstancesProvider.getConsole().println(Messages.getString(ManagerInstancesProvider.class.getName() + "-OK"));
			}
			catch (Throwable e1)
			{
				uiInstancesProvider.getConsole().println(Messages.getString(ManagerInstancesProvider.class.getName() + "-Failed"));
				uiInstancesProvider.getUICallback().showError(Messages.getString(ManagerInstancesProvider.class.getName() + "-6"), e1, true);
				return false;
			}
		}
		return true;
	}

	public boolean initRelationsManager()
	{
		// The cache wraps bddManager, so initBDDManager must have succeeded first; the relations
		// manager itself is bound to the BDD manager only in init().
		relationsCache = new RelationsCache(bddManager);
		// Same two-step pattern as initBDDManager: configured class, then the fallback class, with
		// a fatal error and false only if both fail.
		String manClassName = uiInstancesProvider.getConfigs().getValue(KEY_RELATIONS_MANAGER_CLASS, DEFAULT_RELATIONS_MANAGER_CLASS);
		try
		{
			uiInstancesProvider.getConsole().print(Messages.getString(ManagerInstancesProvider.class.getName() + "-7"));
			relationsManager = (IRelationsManager) Class.forName(manClassName).newInstance();
			uiInstancesProvider.getConsole().println(Messages.getString(ManagerInstancesProvider.class.getName() + "-OK"));
		}
		catch (Throwable e)
		{
			uiInstancesProvider.getConsole().println(Messages.getString(ManagerInstancesProvider.class.getName() + "-Failed"));
			uiInstancesProvider.getUICallback().showError(Messages.getString(ManagerInstancesProvider.class.getName() + "-10"), e, false);
			try
			{
				uiInstancesProvider.getConsole().print(Messages.getString(ManagerInstancesProvider.class.getName() + "-11"));
				relationsManager = (IRelationsManager) Class.forName(FAILSAFE_RELATIONS_MANAGER_CLASS).newInstance();
				uiInstancesProvider.getConsole().println(Messages.getString(ManagerInstancesProvider.class.getName() + "-OK"));
			}
			catch (Throwable e1)
			{
				uiInstancesProvider.getConsole().println(Messages.getString(ManagerInstancesProvider.class.getName() + "-Failed"));
				uiInstancesProvider.getUICallback().showError(Messages.getString(ManagerInstancesProvider.class.getName() + "-12"), e1, true);
				return false;
			}
		}
		return true;
	}

	public boolean startInit()
	{
		UICallback uiCallback = uiInstancesProvider.getUICallback();
		// Messages must be ready before any Messages.getString call, and configs before the
		// managers, whose class names come from configs. Each false return stops the sequence and
		// leaves the later fields null.
		if (!Messages.init(getURL(STRINGS_FILE_NAME), uiCallback))
			return false;
		initConfigs();
		uiCallback.initCounterLimits();
		if (!initBDDManager())
			return false;

		if (!initRelationsManager())
			return false;
		symbolTable = new SymbolTable(uiCallback, uiInstancesProvider.getConsole());
		relationsRepository = new MemoryRelationsRepository(relationsManager, uiCallback);
		visitorsManager = createVisitorsManager();
		scriptManager = new ScriptManager();
		hypoteticRepository = new HypoteticRelationsRepository(this);
		// Registered as a listener, so later repository changes such as clear() are passed on to
		// the hypothetic repository; init relies on this.
		relationsRepository.addListener(hypoteticRepository);
		uiInstancesProvider.setConsoleCommandProcessor(
				new ConsoleCommandProcessor(visitorsManager, scriptManager, relationsRepository, hypoteticRepository, this));
		// These hooks do nothing here; they run after the console processor exists and before the
		// script refresh.
		readFilters();
		registerVisitors();
		registerScripts();
		if (!refreshScripts())
			return false;
		if (!hypoteticRepository.refresh())
			return false;
		return true;
	}

	public void init()
	{
		uiInstancesProvider.getUICallback().resetCounters();
		// Re-read on every init call, so changed configs take effect on the next reset.
		memoryLimitWarningEnabled = uiInstancesProvider.getConfigs().getBooleanValue(KEY_ENABLE_MEMORY_LIMIT_WARNING, DEFAULT_ENABLE_MEMORY_LIMIT_WARNING);
		memoryLimit = uiInstancesProvider.getConfigs().getIntValue(KEY_MEMORY_USING_LIMIT, DEFAULT_MEMORY_USING_LIMIT);
		symbolTable.init();
		// Order matters: the BDD manager is configured before the relations manager is bound to it
		// and to the symbol table.
		bddManager.init(uiInstancesProvider.getConfigs());
		relationsManager.init(bddManager, symbolTable);
		relationsRepository.clear();
		visitorsManager.init();
		hypoteticRepository.resetMemoryRelations(); // required, because at previous stage it was registed as RelationsRepository listener, and was notified when
		// relationsRepository.clear() was called.
	}

	public URL getURL(String name)
	{
		try
		{
			// A missing resource returns null rather than throwing; the catch handles only
			// exceptions from the lookup and reports them as fatal.
			return ManagerInstancesProvider.class.getResource(name);
		}
		catch (Throwable e)
		{
			uiInstancesProvider.getUICallback().showError("Unable to locate \"" + name + "\"", true);
			return null;
		}
	}

	public SymbolTable getSymbolTable()
	{
		return symbolTable;
	}

	protected VisitorsManager createVisitorsManager()
	{
		return new VisitorsManager();
	}

	public boolean refreshScripts()
	{
		// Parse errors are shown as non-fatal messages ending in "line:char", for example
		// "...12:5"; the script URL is ignored.
		return scriptManager.refresh(new RMLParseErrorCallback()
		{
			public void error(int beginOffset, int endOffset, int lineNum, int charNum, String text)
			{
				String msg = text + Messages.getString(ManagerInstancesProvider.class.getName() + "-14") + lineNum + ":" + charNum;
				uiInstancesProvider.getUICallback().showErrorMessage(msg, false);
			}

			public void setScriptURL(URL url)
			{
			}
		});
	}

	/**
	 * Empty here, so arrayFilters and threadFilters stay null unless an override assigns them.
	 */
	public void readFilters()
	{
	}

	public ArrayFilters getArrayFilters()
	{
		return arrayFilters;
	}

	public ThreadFilters getThreadFilters()
	{
		return threadFilters;
	}

	public void loadLibrary(String libName)
	{
		try
		{
			// First tries java.library.path. If that fails, it looks for "<libName>.so" beside
			// this class and loads it by absolute path. A missing resource or a second link
			// failure ends in a RuntimeException.
			System.loadLibrary(libName);
		}
		catch (UnsatisfiedLinkError e)
		{
			try
			{
				URL lib64URL = getURL(libName + ".so");
				if (lib64URL == null)
					throw new RuntimeException(Messages.getString(ManagerInstancesProvider.class.getName() + "-8") + libName + "\"");
				System.load(new File(URI.create(lib64URL.toString())).getPath());
			}
			catch (UnsatisfiedLinkError e2)
			{
				throw new RuntimeException(Messages.getString(ManagerInstancesProvider.class.getName() + "-8") + libName + "\"");
			}
		}
	}

	public void addAfterInitUITask(Runnable action)
	{
		// Once the queued tasks have run, new tasks are dispatched immediately instead of being
		// stored.
		if (afterInitTasksPerformed)
			uiInstancesProvider.getUICallback().runUIThread(action);
		else
			afterInitUITasks.add(action);
	}

	/**
	 * addFirst is not used; this behaves exactly like the single-argument form.
	 */
	public void addAfterInitUITask(Runnable action, boolean addFirst)
	{
		addAfterInitUITask(action);
	}

	public void runAfterInitTasks()
	{
		afterInitTasksStarted = true;
		// Tasks are dispatched in insertion order, and the list is not cleared afterwards.
		for (Runnable r : afterInitUITasks)
		{
			uiInstancesProvider.getUICallback().runUIThread(r);
		}
		afterInitTasksPerformed = true;
	}

	protected void registerVisitors()
	{
	}

	protected void registerScripts()
	{
	}

	public String getDefaultAnalysesLocation()
	{
		// Falls back to the current directory "." if the property is absent.
		String property = System.getProperty("user.dir");
		if (property != null)
			return property;
		else
			return ".";
	}

	public String getAnalysesStoreLocation()
	{
		String configLocation = uiInstancesProvider.getConfigs().getValue(KEY_ANALYSIS_STORE_LOCATION, getDefaultAnalysesLocation());
		File loc = new File(configLocation);
		// If the configured location does not exist, the user is warned and the default is stored
		// back into configs; the default itself is not checked for existence.
		if (!loc.exists())
		{
			uiInstancesProvider.getUICallback().showError(Messages.getString(ManagerInstancesProvider.class.getName() + "-15") + configLocation
					+ Messages.getString(ManagerInstancesProvider.class.getName() + "-16"), false);
			configLocation = getDefaultAnalysesLocation();
			uiInstancesProvider.getConfigs().setValue(KEY_ANALYSIS_STORE_LOCATION, configLocation);
		}
		return configLocation;
	}

	public HypoteticRelationsRepository getHypoteticRepository()
	{
		return hypoteticRepository;
	}

	public RelationsRepository getRelationsRepository()
	{
		return relationsRepository;
	}

	public ScriptManager getScriptManager()
	{
		return scriptManager;
	}

	public VisitorsManager getVisitorsManager()
	{
		return visitorsManager;
	}

	public IBDDManager getBDDManager()
	{
		return bddManager;
	}

	public RelationsCache getRelationsCache()
	{
		return relationsCache;
	}

	public IRelationsManager getRelationsManager()
	{
		return relationsManager;
	}

	public AttributeQueryHistory getQueryHistory()
	{
		return queryHistory;
	}

	public RMLScript compileConsoleCommand(String commandText, RMLParseErrorCallback errorCallback, boolean verboseMode)
	{
		// Returns null when compilation fails; the errors themselves are reported through
		// errorCallback.
		RMLScript script = new RMLScript(relationsManager, RMLScript.CONSOLE_QUERY, commandText, uiInstancesProvider, symbolTable);
		if (script.compileConsoleQuery(relationsRepository, errorCallback, verboseMode))
			return script;
		else
			return null;
	}

	public void runConsoleCommand(String commandText, RMLParseErrorCallback errorCallback, ThreadCallback threadCallback, boolean verboseMode)
	{
		RMLScript script = compileConsoleCommand(commandText, errorCallback, verboseMode);
		if (script != null)
			try
			{
				// Each run gets a fresh empty parameter map, and any Throwable is shown as a
				// non-fatal exception.
				scriptManager.run(script, new HashMap<>(), relationsRepository, threadCallback, uiInstancesProvider);
			}
			catch (Throwable e)
			{
				uiInstancesProvider.getUICallback().showException(e, false);
			}
	}

	public int getMemoryState()
	{
		// Plain sum of the three parts; for example 300,000,000 + 100,000,000 + 20,000,000 =
		// 420,000,000.
		return bddManager.getMemoryState() + getSymbolTable().getMemoryState() + visitorsManager.getMemoryState();
	}

	public boolean isOutOfMemory()
	{
		if (!memoryLimitWarningEnabled)
			return false;
		// Strictly greater: with the default limit of 419,430,400, the sum 420,000,000 counts as
		// out of memory, but a state exactly equal to the limit does not.
		return getMemoryState() > memoryLimit;
	}

	public void showWrongAttributeWarning(WrongAttributeException e, String context)
	{
		// The context is appended after a localized separator only when it is non-null.
		uiInstancesProvider.getUICallback().showError(e.getMessage() + (context != null ? Messages.getString(ManagerInstancesProvider.class.getName() + "-17") + context : ""),
				e, false);
	}

	/**
	 * No-op here.
	 */
	public void setDomainTypeImage(String typeName, String fileName)
	{
	}
}
