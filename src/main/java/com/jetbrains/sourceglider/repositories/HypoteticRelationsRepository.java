/*
 * Tracks every relation name that is stored, that a visitor can produce or that a script can
 * produce, with its signature, producer, meta info, dependent relations and whether it is in
 * memory. refresh rebuilds this map in a fixed order: stored relations, then visitor outputs, then
 * scripts in repeated passes until a pass registers none. As a repository listener it marks
 * entries in or out of memory and, in spoil mode, deletes stored relations that depend on a newly
 * added one. Build planning walks from targets back through script inputs to the producers that
 * must run. It turns them into Tasks: domain-building visitors, then visitors, then scripts in
 * dependency order.
 */
package com.jetbrains.sourceglider.repositories;

import com.jetbrains.sourceglider.ManagerInstancesProvider;
import com.jetbrains.sourceglider.domains.DomainType;
import com.jetbrains.sourceglider.relations.RelationSignature;
import com.jetbrains.sourceglider.scripts.GenericDomainTypeUnifier;
import com.jetbrains.sourceglider.scripts.Script;
import com.jetbrains.sourceglider.scripts.ScriptManager;
import com.jetbrains.sourceglider.ui.Messages;
import com.jetbrains.sourceglider.ui.Task;
import com.jetbrains.sourceglider.ui.ThreadCallback;
import com.jetbrains.sourceglider.ui.UIInstancesProvider;
import com.jetbrains.sourceglider.utils.ArrayHelper;
import com.jetbrains.sourceglider.utils.StringHelper;
import com.jetbrains.sourceglider.visitors.Visitor;
import com.jetbrains.sourceglider.visitors.VisitorImpl;
import com.jetbrains.sourceglider.visitors.VisitorsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the names of the relations, their types, dependencies and statuses.
 */
public class HypoteticRelationsRepository implements RepostoryActionListener {
    // Private data member declarations

    private static class Entry {
        RelationSignature signature;
        Map<String, String> metaInfo; // May be null
        /**
         * Entries of script outputs that take this relation as input; only registerScripts adds to
         * it, and collectDependentRelations follows it.
         */
        List<Entry> dependencies = new ArrayList<Entry>(0); // May be empty
        /**
         * True means collectBuildPlan treats the relation as available and plans nothing for it.
         */
        boolean inMemory; // Is in memory
        
        Visitor visitor; // May be null if created by a script
        Script script; // May be null if created by a visitor
    }

    //  Static members

    private final static String killDependentRelationsKey = "KillDependentRelations";
    /**
     * Used when the configuration holds no value for the key.
     */
    private final static boolean killDependentRelationsDefault = true;

    /**
     * relationAdded deletes dependents only while both this flag and killDependentRelations are
     * true.
     */
    private boolean spoilRelationsMode;
    private boolean killDependentRelations;

    private ManagerInstancesProvider instancesProvider;
    private RelationsRepository relationsRepository;
    private VisitorsManager visitorsManager;
    private ScriptManager scriptManager;
    private final UIInstancesProvider uiInstancesProvider;

    /**
     * Keyed by relation name; refresh replaces the whole map.
     */
    private HashMap<String, Entry> entries;

    // Constructor

    public HypoteticRelationsRepository(ManagerInstancesProvider instancesProvider) {
        this.instancesProvider = instancesProvider;
        this.relationsRepository = instancesProvider.getRelationsRepository();
        this.scriptManager = instancesProvider.getScriptManager();
        this.visitorsManager = instancesProvider.getVisitorsManager();
        this.entries = new HashMap<String, Entry>();
        uiInstancesProvider = instancesProvider.getUIInstancesProvider();
        // Read once here, so later configuration changes have no effect on this instance.
        this.killDependentRelations = uiInstancesProvider.getConfigs().getBooleanValue(killDependentRelationsKey, killDependentRelationsDefault);
    }

    // Setters and getters

    public void setSpoilRelationsMode(boolean spoilRelationsMode) {
        this.spoilRelationsMode = spoilRelationsMode;
    }
    
    // RepostoryActionListener implemented methods
    
    public void relationAdded(RepositoryEvent e) {
        // A new name gets an entry typed from the event's relation; a known name must keep the
        // same domain types or this throws.
        Entry entry = entries.get(e.name);
        if (entry == null) {
            entry = new Entry();
            entry.signature = new RelationSignature(e.name, e.relation.getDomainTypes());
            entries.put(e.name, entry);
        } else if (!ArrayHelper.equals(entry.signature.getTypes(), e.relation.getDomainTypes())) {
            throw new RuntimeException(
                Messages.getString(HypoteticRelationsRepository.class.getName()+"-2"));
        }
        // Only the memory repository's events set inMemory; events from other repositories just
        // make sure the entry exists.
        if (e.causeRepository == MemoryRelationsRepository.class) {
            entry.inMemory = true;
        }
        if (!spoilRelationsMode || !killDependentRelations) {
            return;
        }
        // Every stored relation reachable through dependency edges is deleted from
        // relationsRepository in one call.
        List<String> dependentRelations = new ArrayList<String>();
        collectDependentRelations(entry, dependentRelations);
        relationsRepository.deleteAllRelations(ArrayHelper.castStringArray(dependentRelations.toArray()));
    }

    /**
     * Depth-first walk where result doubles as the visited set, so shared dependents and cycles
     * are listed once. A dependent that is not stored is skipped without exploring its own
     * dependents: for A→B→C with only C stored, C is not collected.
     */
    private void collectDependentRelations(Entry entry, List<String> result) {
        for (int i = 0; i < entry.dependencies.size(); ++i) {
            String name = entry.dependencies.get(i).signature.getName();
            if (result.contains(name)) {
                continue;
            }
            if (!relationsRepository.containsRelation(name)) {
                continue;
            }
            result.add(name);
            collectDependentRelations(entry.dependencies.get(i), result);
        }
    }

    public void relationRemoved(RepositoryEvent e) {
        // An entry is dropped only when it is not in memory and has no visitor or script;
        // otherwise the name stays known for planning.
        Entry entry = entries.get(e.name);
        if (entry == null) {
            return;
        }
        // Removal from another repository leaves inMemory as it was, so an entry still flagged in
        // memory is kept.
        if (e.causeRepository == MemoryRelationsRepository.class) {
            entry.inMemory = false;
        }
        if (entry.inMemory) {
            return;
        }
        if (entry.visitor != null) {
            return;
        }
        if (entry.script != null) {
            return;
        }
        entries.remove(e.name);
    }

    public void resetMemoryRelations() {
        // Every key comes from entries itself, so get never returns null here.
        for (String name: getAvailableRelations()) {
            entries.get(name).inMemory = false;
        }
    }

    /**
     * Resets all the information in the repository completely.
     */
    public boolean refresh() {
        // The new map drops all in-memory flags and dependency edges; visitor outputs are
        // registered before scripts, whose inputs are then looked up in entries.
        entries = new HashMap<String, Entry>();
        loadRepositoryRelations();
        registerVisitorOutputs();
        return registerScripts();
    }

    // Refresh methods

    /**
     * Registers the output relations of all the available scripts.
     */
    private boolean registerScripts() {
        // Add script output relations
        // Iteratively choose the scripts with all input relations calculated
        Script[] scriptsAll = scriptManager.getAvailableScripts();
        // Passes repeat while the last one registered at least one script, so a script skipped
        // because unifySignatures returned a name is retried later. With three scripts each
        // unlocking the next, that takes four passes, the last registering nothing.
        boolean[] processed = new boolean[scriptsAll.length];
        // Keeps only the name from the most recent failed unification, which is the one shown in
        // the error message.
        String scriptNameToUnify = null;
        int scritpsLeft = scriptsAll.length;
        GenericDomainTypeUnifier unifier = new GenericDomainTypeUnifier(this);
        boolean oneMoreScriptRegistered;
        do {
            oneMoreScriptRegistered = false;
            for (int i = 0; i < scriptsAll.length; ++i) {
                Script script = scriptsAll[i];
                if (processed[i]) {
                    continue;
                }
                scriptNameToUnify = unifier.unifySignatures(script.getInputRelations(), script.getName());
                if (scriptNameToUnify != null) {
                    continue;
                }
                // Generic types are unified only after the input signatures unify.
                script.unifyGenericTypes(unifier);
                for (int j = 0; j < script.getOutputRelations().length; ++j) {
                    String signatureName = script.getOutputRelations()[j].getName();
                    Entry entry;
                    // A name already in the map may come from a stored relation and is reused with
                    // its inMemory flag, but one produced by another visitor or script throws with
                    // both producer names.
                    if (entries.containsKey(signatureName)) {
                        entry = entries.get(signatureName);
                        if (entry.visitor != null || entry.script != null) {
                            throw new RuntimeException(
                                Messages.getString(HypoteticRelationsRepository.class.getName()+"-9")+
                                signatureName+
                                Messages.getString(HypoteticRelationsRepository.class.getName()+"-10")+
                                (entry.visitor == null ? entry.script.getName() : entry.visitor.getDescription())+
                                Messages.getString(HypoteticRelationsRepository.class.getName()+"-11")+script.getName()+"\"");
                        }
                    } else {
                        entry = new Entry();
                    }
                    entry.signature = script.getOutputRelations()[j];
                    entry.script = script;
                    entry.metaInfo = script.getMetaInfos(signatureName);
                    entries.put(signatureName, entry);
                    // Each input's entry records this output as a dependent, creating the edges
                    // that collectDependentRelations follows.
                    for (int k = 0; k < script.getInputRelations().length; ++k) {
                        String inputRelationName = script.getInputRelations()[k].getName();
                        Entry inputEntry = entries.get(inputRelationName);
                        inputEntry.dependencies.add(entry);
                    }
                }
                processed[i] = true;
                oneMoreScriptRegistered = true;
                --scritpsLeft;
            }
        } while (oneMoreScriptRegistered);
        // Every script never registered is listed in one error; the method returns false, and the
        // entries registered so far remain.
        List<String> failedScripts = new ArrayList<String>();
        for (int i = 0; i < processed.length; ++i) {
            if (!processed[i]) {
                failedScripts.add("\""+scriptsAll[i].getName()+"\"");
            }
        }
        if (failedScripts.size() > 0) {
            uiInstancesProvider.getUICallback().showError(
                Messages.getString(HypoteticRelationsRepository.class.getName()+"-15")+
                StringHelper.makeCommaList(failedScripts)+
                Messages.getString(HypoteticRelationsRepository.class.getName()+"-16")+scriptNameToUnify+"\".", true);
            return false;
        }
        return true;
    }

    /**
     * Registers the output relations of all the available visitors.
     */
    private void registerVisitorOutputs() {
        // Add visitor outputs
        for (Visitor visitor: visitorsManager.getAvailableVisitors()) {
            for (RelationSignature signature: visitor.getOutputRelations()) {
                String relationName = signature.getName();
                Entry entry;
                // A name already present from stored relations is kept with its inMemory flag if
                // the types match; a second visitor for the same name throws.
                if (entries.containsKey(relationName)) {
                    entry = entries.get(relationName);
                    if (entry.visitor != null) {
                        throw new RuntimeException(
                            Messages.getString(HypoteticRelationsRepository.class.getName()+"-3")+
                            relationName+
                            Messages.getString(HypoteticRelationsRepository.class.getName()+"-4")+
                            entry.visitor.getDescription()+
                            Messages.getString(HypoteticRelationsRepository.class.getName()+"-5")+
                            visitor.getDescription()+"\"");
                    }
                    if (!ArrayHelper.equals(entry.signature.getTypes(), signature.getTypes())) {
                        throw new RuntimeException(
                            Messages.getString(HypoteticRelationsRepository.class.getName()+"-7")+
                            relationName+
                            Messages.getString(HypoteticRelationsRepository.class.getName()+"-8"));
                    }
                } else {
                    entry = new Entry();
                }
                entry.signature = signature;
                entry.visitor = visitor;
                entry.metaInfo = visitor.getMetaInfos(relationName);
                entries.put(relationName, entry);
            }
        }
    }

    /**
     * Adds all the relations of the relations repository.
     */
    private void loadRepositoryRelations() {
        // Load persistent relations
        for (String name: relationsRepository.getAvailableRelations()) {
            Entry entry = entries.get(name);
            if (entry == null) {
                entry = new Entry();
                entry.signature = new RelationSignature(name, relationsRepository.getDomainTypes(name));
                entries.put(name, entry);
            } else {
                if (!ArrayHelper.equals(entry.signature.getTypes(), relationsRepository.getDomainTypes(name))) {
                    throw new RuntimeException(
                        Messages.getString(HypoteticRelationsRepository.class.getName()+"-18")+
                        name+
                        Messages.getString(HypoteticRelationsRepository.class.getName()+"-19"));
                }
            }
            // Each stored relation counts as available, so build plans never include its producer.
            entry.inMemory = true;
        }
    }

    // Public inspection methods

    /**
     * @return Names of all the relations available in the repository rather than their instances
     */
    public String[] getAvailableRelations() {
        // Names come in HashMap order, not sorted.
        return ArrayHelper.castStringArray(entries.keySet().toArray());
    }

    /**
     * @return Types of domains for a certain relation known to the repository.
     */
    public DomainType[] getDomainTypes(String relationName) {
        // An unknown name makes entries.get return null and throws NullPointerException;
        // containsRelation can be checked first.
        return entries.get(relationName).signature.getTypes();
    }

    /**
     * @return Meta information about the relation.
     */
    public Map<String, String> getMetaInfo(String relationName) {
        // Null for entries created only from stored relations or events, since only the visitor
        // and script registrations set metaInfo.
        return entries.get(relationName).metaInfo;
    }

    public boolean containsRelation(String relationName) {
        return entries.containsKey(relationName);
    }

    // Processing methods

    public List<Task> getRelationBuildPlan(String[] targetNames, Map options) {
        // Each target gets a fresh visited set while the producer lists are shared, so a producer
        // needed by several targets is added once; any unknown target or input makes the whole
        // plan null.
        List<VisitorImpl> runDomainBuilders = new ArrayList<VisitorImpl>();
        List<Visitor> runVisitors = new ArrayList<Visitor>();
        List<Script> runScripts = new ArrayList<Script>();
        for (String targetName: targetNames) {
            if (!collectBuildPlan(targetName, runDomainBuilders, runVisitors, runScripts, new HashSet<String>())) {
                return null;
            }
        }
        
        List<Task> tasks = new ArrayList<Task>();
        // Domain-building visitors come first in the list with setMyBuildDomainsMode(true). Every
        // VisitorImpl in the plan is also in runVisitors, so it runs again in the next task with
        // the mode set to false.
        if (!runDomainBuilders.isEmpty()) {
            tasks.add(new Task(Messages.getString(HypoteticRelationsRepository.class.getName()+"-20")) {
                public void run(ThreadCallback callback) {
                    for (VisitorImpl visitor: runDomainBuilders) {
                        visitor.setMyBuildDomainsMode(true);
                        visitor.init();
                    }
                    visitorsManager.run((Visitor[]) ArrayHelper.castArray(runDomainBuilders.toArray(),
                            Visitor.class), options, instancesProvider, callback);
                }
            });
        }
        if (!runVisitors.isEmpty()) {
            tasks.add(new Task(Messages.getString(HypoteticRelationsRepository.class.getName()+"-20")) {
                public void run(ThreadCallback callback) {
                    for (Visitor visitor: runVisitors) {
                        if (visitor instanceof VisitorImpl) {
                            ((VisitorImpl)visitor).setMyBuildDomainsMode(false);
                        }
                        visitor.init();
                    }
                    visitorsManager.run((Visitor[]) ArrayHelper.castArray(runVisitors.toArray(),
                            Visitor.class), options, instancesProvider, callback);
                }
            });
        }
        // One task per script, in runScripts order, which places each script after the scripts
        // producing its inputs.
        for (Script script: runScripts) {
            tasks.add(new Task(Messages.getString(HypoteticRelationsRepository.class.getName()+"-21")+script.getName()+"\"", !script.hasProgressFeedback()) {
                public void run(ThreadCallback callback) {
                    scriptManager.run(script, options, relationsRepository, callback, uiInstancesProvider);
                }
            });
        }
        return tasks;
    }

    /**
     * Returns the target plus every relation touched while planning it, including all outputs of
     * the producers that would run, or null if the target or a relation it needs is unknown.
     */
    public Set<String> getSideRelations(String targetName) {
        // Plans with throwaway lists and keeps only the visited set.
        Set<String> sideRelations = new HashSet<String>();
        if (collectBuildPlan(targetName, new ArrayList<VisitorImpl>(), new ArrayList<Visitor>(), new ArrayList<Script>(), sideRelations)) {
            return sideRelations;
        } else {
            return null;
        }
    }
    
    public boolean isBasicRelation(String name) {
        // True only for names whose producer is a visitor.
        return entries.get(name) != null && entries.get(name).visitor != null;
    }
    
    public List<Task> getRelationBuildPlan(String targetName, Map options) {
        return getRelationBuildPlan(new String[] {targetName}, options); // No side relations returned
    }
    
    /**
     * sideRelations is the visited set: a name seen before returns true at once, which also ends
     * cycles. The name is recorded before the lookup, so an unknown name is still in the set when
     * false is returned. Example: target C from script S with inputs A (in memory) and B (from
     * VisitorImpl V) gives builders [V], visitors [V], scripts [S].
     */
    private boolean collectBuildPlan(String targetName, List<VisitorImpl> runDomainBuilders,
            List<Visitor> runVisitors, List<Script> runScripts, Set<String> sideRelations) {
        if (sideRelations.contains(targetName)) {
            return true;
        }
        sideRelations.add(targetName);
        Entry entry = entries.get(targetName);
        if (entry == null) {
            return false; // Relation not found
        }
        // An in-memory relation ends the walk, so its producer and inputs are not planned.
        if (entry.inMemory) {
            return true;
        } else {
            if (entry.visitor != null) {
                // Within one walk the visitor's outputs are already visited; this check matters
                // when the lists are shared across targets.
                if (runVisitors.contains(entry.visitor)) {
                    return true;
                }
                if (entry.visitor instanceof VisitorImpl) {
                    runDomainBuilders.add((VisitorImpl) entry.visitor);
                }
                // A visitor's outputs are all marked visited, and no inputs of a visitor are
                // followed.
                runVisitors.add(entry.visitor);
                for (RelationSignature signature: entry.visitor.getOutputRelations()) {
                    sideRelations.add(signature.getName());
                }
            } else if (entry.script != null) { // Prevent processing scripts twice
                if (runScripts.contains(entry.script)) {
                    return true;
                }
                RelationSignature[] inputRelations = entry.script.getInputRelations();
                RelationSignature[] outputRelations = entry.script.getOutputRelations();
                // Outputs are marked before the inputs are visited, so a cycle back to this script
                // returns true instead of recursing.
                for (RelationSignature signature: outputRelations) {
                    sideRelations.add(signature.getName());
                }
                for (RelationSignature signature: inputRelations) {
                    if (!collectBuildPlan(signature.getName(), runDomainBuilders, runVisitors,
                            runScripts, sideRelations)) {
                        return false;
                    }
                }
                // Appended after all its inputs, which gives dependency order.
                runScripts.add(entry.script);
            } else {
                // Reached for an entry with no producer that is not in memory, as after
                // resetMemoryRelations on a stored relation.
                throw new RuntimeException(
                    Messages.getString(HypoteticRelationsRepository.class.getName()+"-23"));
            }
            return true;
        }
    }

}
