/*
 * Represents one node of a formula tree that is checked against a tree of Ambient objects. evalExp
 * decides the spatial connectives (parallel composition, next, somewhere, named ambient, nil,
 * hole, comparisons, definition calls) on one Ambient. The temporal connectives are evaluated
 * incrementally. Each evalExpLTL call appends copies of subformulas, stamped with the current
 * Ambient.nbReduction, to a per-node backLog and returns a provisional verdict. finaliseLTL then
 * settles the pending obligations. The done/value pair caches settled results between calls,
 * resetExp clears that state recursively, copy rebinds a subtree to a new Env, and display prints
 * the formula.
 */
import java.util.Vector;

class ContExp {
    /**
     * Selects which of the fields below are meaningful and which branch every switch in this class
     * takes.
     */
    int cExpType;
    /**
     * Reduction count stamped on a subformula just before it is copied into a backLog; tnext
     * compares it with Ambient.nbReduction to know when its step has come.
     */
    int position = 0; 
    ContExp left,right;
    /**
     * Arithmetic operands used only by the *_ltl comparison and name types; the other types use
     * left/right or lname/rname instead.
     */
    ArithExp lefta,righta;
    /**
     * misc holds the operator text that display prints for binary, negation, always/eventually and
     * match_ltl nodes.
     */
    String lname,rname,misc;
    Vector parallel;
    Vector param;
    /**
     * Only created for always, eventually, until, wuntil and release. It holds pending copies: one
     * per call for always/eventually, and two per call for until/wuntil/release, so that pairs sit
     * at indices (0,1), (2,3) and so on.
     */
    Vector backLog;
    Vector ceProcParam;
    String procId;
    Env env;
    boolean value;
    /**
     * done/value memoise a settled verdict, so most branches of the LTL evaluators return value at
     * once once done is set.
     */
    boolean done = false;
    /**
     * Read only by the parallel case of evalExp, where it forces a component into the group that
     * needs a matching child or process.
     */
    boolean notFlag = false;
    
    // Drops the empty-process elements (type 74) of a parallel expression,
    // keeping the first one only when nothing else is left.
    ContExp cleanCE() {
	if(cExpType == Enum.par) {
	    // The loop stops before index 0, so the first element is judged last, and only when j
	    // shows a non-nil element survives. For example, [nil, A, nil] becomes [nil, A] with j=1
	    // and then [A], while [nil, nil] becomes [nil] and never empties.
	    int i=parallel.size()-1,j = 0;
	    while(i>0) {
		if(((ContExp)parallel.elementAt(i)).cExpType == Enum.nil)
		    parallel.removeElementAt(i);
		else
		    j++;
		i--;
	    }
	    if(((ContExp)parallel.elementAt(0)).cExpType == Enum.nil && j > 0)
		parallel.removeElementAt(0);
	}
	return this;
    }

    /**
     * Gives each next, somewhere and ambient node a distinct procId from a static counter in
     * Ambient; each construction advances that counter.
     */
    ContExp(int ty) {
	cExpType = ty;
	switch(cExpType) {
	case Enum.next:
	    procId = "ce_next_"+Ambient.serialNext;
	    Ambient.serialNext++;
	    break;
	case Enum.somewhere:
	    procId = "ce_swhere_"+Ambient.serialSwhere;
	    Ambient.serialSwhere++;
	    break;
	case Enum.ambient:
	    procId = "ce_amb_"+Ambient.serialAmb_ce;
	    Ambient.serialAmb_ce++;
	    break;
	case Enum.defCall:
	    // lname has not been assigned yet during construction, so a defCall node starts with a
	    // null procId.
	    procId = lname;
	    break;	 	
	case Enum.always:
	case Enum.eventually:
	case Enum.until:
	case Enum.wuntil:
	case Enum.release:
	    // copy relies on this vector existing in the fresh node, because it appends the backLog
	    // entries into it.
	    backLog = new Vector();
	    break;	 	
	default :
	    procId = "ce";
	}
    }

    /**
     * Rebuilds the subtree with every copied node bound to env_par. Child formulas and ArithExp
     * operands are copied recursively, while param and ceProcParam are shared by reference.
     */
    ContExp copy(Env env_par) {
	// Building through the constructor still advances the Ambient serial counters, but the next
	// line overwrites procId with the source's, so the copy keeps the same identifier.
	ContExp copy_ce = new ContExp(cExpType);
	copy_ce.env = env_par;
	copy_ce.notFlag = notFlag;
	copy_ce.ceProcParam = ceProcParam;
	copy_ce.procId = procId;
	copy_ce.done = done;
	copy_ce.value = value;
	copy_ce.lname = lname;
	copy_ce.rname = rname;
	copy_ce.misc = misc;
	copy_ce.position = position;
	switch(cExpType) { 
	case Enum.par: 
	    copy_ce.parallel = new Vector();
	    for(int i=0;i<parallel.size();i++)
		copy_ce.parallel.addElement(((ContExp)parallel.elementAt(i)).copy(env_par));
	    break;
	case Enum.and:
	case Enum.or:
	case Enum.until:
	case Enum.wuntil:
	case Enum.release:
	case Enum.implies:
	case Enum.equivalent:
	    copy_ce.left = left.copy(env_par);
	    copy_ce.right = right.copy(env_par);
	    break; 
	case Enum.next:
	case Enum.somewhere:
	case Enum.enot:
	case Enum.always:
	case Enum.eventually:
	case Enum.tnext:
	case Enum.cont_exp:
	case Enum.post: 
	    copy_ce.left = left.copy(env_par);
	    break; 
	case Enum.ambient:
	case Enum.exists:
	case Enum.ltl:
	    copy_ce.lname = lname;
	    copy_ce.left = left.copy(env_par);
	    break; 
	case Enum.match: 
	case Enum.lt:
	case Enum.le:
	case Enum.gt:
	case Enum.ge:
	case Enum.not_match:
	    copy_ce.lname = lname;
	    copy_ce.rname = rname;
	    break;
	case Enum.defCall:
	    copy_ce.lname = lname;
	    copy_ce.param = param;
	    break;	 	
	case Enum.name:
	case Enum.trace:
	    copy_ce.lname = lname;
	    break;	 	
	case Enum.define:
	    copy_ce.lname = lname;
	    copy_ce.param = param;
	    copy_ce.left = left.copy(env_par);
	    break;	 	
	case Enum.lt_ltl:
	case Enum.le_ltl:
	case Enum.gt_ltl:
	case Enum.ge_ltl:
	case Enum.match_ltl:
	case Enum.not_match_ltl:
	    copy_ce.lefta = lefta.copy(env_par);
	    copy_ce.righta = righta.copy(env_par);
	    break; 
	case Enum.name_ltl:
	    copy_ce.lefta = lefta.copy(env_par);
	    break; 
	default :  
	}
	switch(cExpType) { 
	case Enum.always:
	case Enum.eventually:
	case Enum.until:
	case Enum.wuntil:
	case Enum.release:
	    // Entries are appended by reference, so the copy and the original share the same pending
	    // obligation objects.
	    for(int i=0;i<backLog.size();i++)
		copy_ce.backLog.addElement(backLog.elementAt(i));
	    break; 
	default :
	}
	return copy_ce;
    }

    /**
     * Clears the cached verdict and stamp and empties temporal backLogs. It recurses only through
     * left/right of the logical and temporal types; spatial nodes such as par, next, somewhere and
     * ambient are not descended into.
     */
    void resetExp() {
	done = false;
	value = false;
	position = 0;
	switch(cExpType) { 
	case Enum.and:
	case Enum.or:
	case Enum.until:
	case Enum.wuntil:
	case Enum.release:
	case Enum.implies:
	case Enum.equivalent:
	    left.resetExp();
	    right.resetExp();
	    break;
	case Enum.enot:
	case Enum.ltl:
	case Enum.define:
	case Enum.always:
	case Enum.eventually:
	case Enum.tnext:
	case Enum.cont_exp:
	case Enum.post:
	    left.resetExp();
	    break;
	default :  
	}
	switch(cExpType) { 
	case Enum.always:
	case Enum.eventually:
	case Enum.until:
	case Enum.wuntil:
	case Enum.release:
	    backLog.removeAllElements();
	    break; 
	default :
	}
    }

    /**
     * Settles the formula when no further step will come. Every temporal branch that runs ends
     * with done=true, turning pending obligations into a final true or false.
     */
    boolean finaliseLTL(Ambient amb,Capability cap) {
	boolean lte,rte;
	switch(cExpType) { 
	case Enum.and:
	    if(done)
		return value;
	    lte = left.finaliseLTL(amb,cap);
	    rte = right.finaliseLTL(amb,cap);
	    // A conjunction is settled only when both sides are settled, because an unsettled side
	    // could still turn false.
	    done = left.done && right.done;
	    value = lte && rte;
	    return value;
	case Enum.or:
	    if(done)
		return value;
	    lte = left.finaliseLTL(amb,cap);
	    rte = right.finaliseLTL(amb,cap);
	    // A disjunction is settled as soon as one side is true and settled, since the other side
	    // can no longer change the result.
	    done = (lte && left.done) || (rte && right.done);
	    value = lte || rte;
	    return value;
	case Enum.enot:
	    if(done)
		return value;
	    lte = left.finaliseLTL(amb,cap);
	    done = left.done;
	    value = !lte;
	    return value;
	case Enum.ltl:
	    // ltl has no done check, so it re-evaluates its body on every call and relies on the
	    // body's own caching.
	    lte = left.finaliseLTL(amb,cap);
	    done = left.done;
	    value = lte;
	    return value;
	// Each call adds a copy of left stamped with the current reduction count as a new obligation.
	// Any false obligation fails the formula. Finished ones are dropped, and the result is true
	// only if none is pending.
	case Enum.always: 
	    if(done)
		return value;
	    left.position = Ambient.nbReduction;
	    backLog.addElement(left.copy(env));
	    int k = 0;
	    while(k<backLog.size()) {
		lte = ((ContExp)backLog.elementAt(k)).finaliseLTL(amb,cap);
		if(!lte) {
		    backLog.removeAllElements();
		    done = true;
		    value = false;
		    return value;
		} else {
		    if(((ContExp)backLog.elementAt(k)).done)
			backLog.removeElementAt(k);
		    else
			k++;
		}
	    }
	    // Pending obligations that are still true but unsettled leave backLog non-empty, which
	    // makes the final verdict false.
	    done = true;
	    value = backLog.size()==0;
	    return value;
	case Enum.eventually: 
	    if(done)
		return value;
	    left.position = Ambient.nbReduction;
	    backLog.addElement(left.copy(env));
	    for(int i=0;i<backLog.size();i++) {
		lte = ((ContExp)backLog.elementAt(i)).finaliseLTL(amb,cap);
		// Succeeds as soon as any stamped copy is both true and settled; otherwise the loop falls
		// through to a final false.
		done = done || lte && ((ContExp)backLog.elementAt(i)).done;
		if(done) {
		    backLog.removeAllElements();
		    value = true;
		    return value;
		} 
	    }
	    done = true;
	    value = false;
	    return value;
	case Enum.until: 
	    if(done)
		return value;
	    // Each call pushes a (left, right) pair stamped with the same reduction count, so pair j
	    // means "left held at that step, right checked at that step".
	    left.position = Ambient.nbReduction;
	    backLog.addElement(left.copy(env)); 
	    right.position = Ambient.nbReduction;
	    backLog.addElement(right.copy(env));  
	    int j = 0;
	    while(j<backLog.size()-1) {
		lte = ((ContExp)backLog.elementAt(j)).finaliseLTL(amb,cap);
		rte = ((ContExp)backLog.elementAt(j+1)).finaliseLTL(amb,cap);
		if(!lte && !rte) { 
		    int id = j;
		    int size = backLog.size();
		    // Removes the failing pair and every later pair, two elements per iteration at the
		    // same index. With 6 entries and j=2, iterations l=2 and l=4 remove four elements and
		    // leave only pair 0.
		    for(int l=id;l<size;l=l+2) {
			backLog.removeElementAt(id); backLog.removeElementAt(id);
		    }
		    done = true;
		    value = false;
		    return value;
		} else
		    if(((ContExp)backLog.elementAt(j)).done &&  
		       ((ContExp)backLog.elementAt(j+1)).done && rte) {
			backLog.removeAllElements();
			done = true;
			value = true;
			return value;
		    }
		else
		    j=j+2;
	    }
	    // Reaching the end with no discharged pair means right never held, so the strong until
	    // fails at finalisation.
	    done = true;
	    value = false;
	    return value;
	case Enum.wuntil: 
	    if(done)
		return value;
	    left.position = Ambient.nbReduction;
	    backLog.addElement(left.copy(env)); 
	    right.position = Ambient.nbReduction;
	    backLog.addElement(right.copy(env));  
	    for(int i=0;i<backLog.size()-1;i=i+2) {
		lte = ((ContExp)backLog.elementAt(i)).finaliseLTL(amb,cap);
		rte = ((ContExp)backLog.elementAt(i+1)).finaliseLTL(amb,cap);
		if(!lte && !rte) { 
		    int id = i;
		    int size = backLog.size();
		    for(int l=id;l<size;l=l+2) {
			backLog.removeElementAt(id); backLog.removeElementAt(id);
		    }
		    done = true;
		    value = false;
		    return value;
		}
		else
		    if(((ContExp)backLog.elementAt(i)).done &&  
		       ((ContExp)backLog.elementAt(i+1)).done && rte) {
			backLog.removeAllElements();
			done = true;
			value = true;
			return value;
		    }
	    }
	    // Unlike until, a weak until with no failed pair is true at finalisation.
	    done = true;
	    value = true;
	    return value;
	case Enum.release: 
	    if(done)
		return value;
	    // The order is reversed here: the right copy sits at the even index and the left copy at
	    // the odd one, so lte below holds the right operand's result.
	    right.position = Ambient.nbReduction;
	    backLog.addElement(right.copy(env));   
	    left.position = Ambient.nbReduction; 
	    backLog.addElement(left.copy(env)); 
	    for(int i=0;i<backLog.size()-1;i=i+2) {
		lte = ((ContExp)backLog.elementAt(i)).finaliseLTL(amb,cap);
		rte = ((ContExp)backLog.elementAt(i+1)).finaliseLTL(amb,cap);
		// Fails as soon as the right operand's copy is false, whatever the left copy says.
		if(!lte) { 
		    int id = i;
		    int size = backLog.size();
		    for(int l=id;l<size;l=l+2) {
			backLog.removeElementAt(id); backLog.removeElementAt(id);
		    }
		    done = true;
		    value = false;
		    return value;
		}
		else
		    if(((ContExp)backLog.elementAt(i)).done &&  
		       lte && ((ContExp)backLog.elementAt(i+1)).done && rte) {
			backLog.removeAllElements();
			done = true;
			value = true;
			return value;
		    }
	    }
	    done = true;
	    value = true;
	    return value;
	case Enum.implies:
	    if(done)
		return value;
	    lte = left.finaliseLTL(amb,cap);
	    rte = right.finaliseLTL(amb,cap);
	    done = (!lte && left.done) || (rte && right.done);
	    value = !lte || rte;
	    return value;
	case Enum.equivalent:  
	    if(done)
		return value;
	    lte = left.finaliseLTL(amb,cap);
	    rte = right.finaliseLTL(amb,cap);
	    done = left.done && right.done;
	    value = (!lte || rte) && (!rte || lte);
	    return value;
	case Enum.trace:
	    if(done)
		return value;
	    done = true;
	    value = Ambient.Trace.contains(lname);
	    return value;
	case Enum.tnext:  
	    // With position 5, nothing happens at reduction 5. At reduction 6 left is stamped 6 and
	    // evaluated, and from 7 on it is evaluated without restamping. Before the step arrives,
	    // the cached value is returned.
	    if(!done && Ambient.nbReduction>=position+1) {
		if(Ambient.nbReduction==position+1) 
		    left.position = Ambient.nbReduction;
		lte = left.finaliseLTL(amb,cap);
		done = left.done;
		value = lte;
		return value;
	    }
	    return value;
	case Enum.post:  
	    if(done)
		return value;
	    lte = left.finaliseLTL(amb,cap);
	    done = left.done;
	    value = lte;
	    return value;
	default:
	    if(done)
		return value;
	    done = true;
	    // Non-temporal leaves are judged once through evalExp and cached, so later calls reuse
	    // that verdict.
	    value = evalExp(amb,cap);
	    return value;
	}
    }

    /**
     * Per-step counterpart of finaliseLTL. The temporal branches mostly return a provisional true
     * and leave done unset until an obligation is decided.
     */
    boolean evalExpLTL(Ambient amb,Capability cap) {
	boolean lte,rte;
	switch(cExpType) { 
	case Enum.and:
	    if(done)
		return value;
	    lte = left.evalExpLTL(amb,cap);
	    rte = right.evalExpLTL(amb,cap);
	    done = left.done && right.done;
	    value = lte && rte;
	    return value;
	case Enum.or:
	    if(done)
		return value;
	    lte = left.evalExpLTL(amb,cap);
	    rte = right.evalExpLTL(amb,cap);
	    done = (lte && left.done) || (rte && right.done);
	    value = lte || rte;
	    return value;
	case Enum.enot:
	    if(done)
		return value;
	    lte = left.evalExpLTL(amb,cap);
	    done = left.done;
	    value = !lte;
	    return value;
	case Enum.ltl:
	    lte = left.evalExpLTL(amb,cap);
	    done = left.done;
	    value = lte;
	    return value;
	case Enum.always: 
	    if(done)
		return value;
	    left.position = Ambient.nbReduction;
	    backLog.addElement(left.copy(env));
	    int k = 0;
	    while(k<backLog.size()) {
		lte = ((ContExp)backLog.elementAt(k)).evalExpLTL(amb,cap);
		if(!lte) {			
		    backLog.removeAllElements();
		    done = true;
		    value = false;
		    return value;
		} else {
		    if(((ContExp)backLog.elementAt(k)).done)
			backLog.removeElementAt(k);
		    else
			k++;
		}
	    }
	    // An always that has not failed stays open (done=false) and provisionally true, so the
	    // next step keeps adding obligations.
	    done = false;
	    value = true;
	    return value;
	case Enum.eventually: 
	    if(done)
		return value;
	    left.position = Ambient.nbReduction;
	    backLog.addElement(left.copy(env));
	    for(int i=0;i<backLog.size();i++) {
		lte = ((ContExp)backLog.elementAt(i)).evalExpLTL(amb,cap);
		done = done || lte && ((ContExp)backLog.elementAt(i)).done;
		if(done) {
		    backLog.removeAllElements();
		    break;
		} 
	    }
	    // eventually is provisionally true even when nothing has held yet; only finaliseLTL can
	    // make it false.
	    value = true;
	    return value;
	case Enum.until: 
	case Enum.wuntil: 
	    if(done)
		return value;
	    left.position = Ambient.nbReduction;
	    backLog.addElement(left.copy(env)); 
	    right.position = Ambient.nbReduction;
	    backLog.addElement(right.copy(env));  
	    int j = 0;
	    while(j<backLog.size()-1) {
		lte = ((ContExp)backLog.elementAt(j)).evalExpLTL(amb,cap);
		rte = ((ContExp)backLog.elementAt(j+1)).evalExpLTL(amb,cap);
		if(!lte && !rte) { 
		    int id = j;
		    int size = backLog.size();
		    for(int l=id;l<size;l=l+2) {
			backLog.removeElementAt(id); backLog.removeElementAt(id);
		    }
		    done = true;
		    value = false;
		    return value;
		} else 
		    if(((ContExp)backLog.elementAt(j)).done &&  
		       ((ContExp)backLog.elementAt(j+1)).done && rte) {
			backLog.removeAllElements();
			done = true;
			value = true;
			return value;
		    }
		else
		    j=j+2;
	    }
	    // No pair has failed: true while pairs remain pending.
	    value = backLog.size() != 0; 
	    return value;
	case Enum.release: 
	    if(done)
		return value;
	    right.position = Ambient.nbReduction;
	    backLog.addElement(right.copy(env));   
	    left.position = Ambient.nbReduction; 
	    backLog.addElement(left.copy(env)); 
	    int m = 0;
	    while(m<backLog.size()-1) {
		lte = ((ContExp)backLog.elementAt(m)).evalExpLTL(amb,cap);
		rte = ((ContExp)backLog.elementAt(m+1)).evalExpLTL(amb,cap);
		if(!lte) { 
		    int id = m;
		    int size = backLog.size();
		    for(int l=id;l<size;l=l+2) {
			backLog.removeElementAt(id); backLog.removeElementAt(id);
		    }
		    done = true;
		    value = false;
		    return value;
		}
		else 
		    if(((ContExp)backLog.elementAt(m)).done &&  
		       lte && ((ContExp)backLog.elementAt(m+1)).done && rte) {
			backLog.removeAllElements();
			done = true;
			value = true;
			return value;
		    }
		else
		    m=m+2;
	    }
	    // Reaching here means no pair failed or discharged, so the verdict depends on whether
	    // pairs are still pending.
	    value = backLog.size() != 0; 
	    return value;
	case Enum.implies:
	    if(done)
		return value;
	    lte = left.evalExpLTL(amb,cap);
	    rte = right.evalExpLTL(amb,cap);
	    done = (!lte && left.done) || (rte && right.done);
	    value = !lte || rte;
	    return value;
	case Enum.equivalent:  
	    if(done)
		return value;
	    lte = left.evalExpLTL(amb,cap);
	    rte = right.evalExpLTL(amb,cap);
	    done = left.done && right.done;
	    value = (!lte || rte) && (!rte || lte);
	    return value;
	case Enum.trace:
	    if(done)
		return value;
	    done = true;
	    value = Ambient.Trace.contains(lname);
	    return value;
	case Enum.tnext:
	    if(!done && Ambient.nbReduction>=position+1) {
		if(Ambient.nbReduction==position+1) 
		    left.position = Ambient.nbReduction;
		lte = left.evalExpLTL(amb,cap);
		done = left.done;
		value = lte;
		return value;
	    }
	    // Before its step arrives, a tnext is provisionally true rather than returning its cached
	    // value as finaliseLTL does.
	    return true;
	case Enum.post:
	    // post is never judged per step; it stays open and true, and only finaliseLTL evaluates
	    // its body.
	    done = false;
	    value = true;
	    return value;
	default:
	    if(done)
		return value;
	    done = true;
	    value = evalExp(amb,cap);
	    return value;
	}
    }
    
    boolean evalExp(Ambient amb,Capability cap) {
	int nb_tries = 0;
	boolean mac_found = false;
	
	switch(cExpType) {			 

	// Matches components against the children and processes of amb. First it finds which
	// components need content, then it records which single child or process each component
	// accepts, and finally it checks that components with identical acceptance patterns do not
	// outnumber the items they accept.
	case Enum.par: {
	    if(parallel == null)
		return false;
	    // A lone definition call or nil is evaluated directly, skipping the matching machinery.
	    if(parallel.size()==1 && ((ContExp)parallel.elementAt(0)).cExpType == Enum.defCall)
		return ((ContExp)parallel.elementAt(0)).evalExp(amb,cap);
	    if(parallel.size()==1 && ((ContExp)parallel.elementAt(0)).cExpType == Enum.nil)
		return ((ContExp)parallel.elementAt(0)).evalExp(amb,cap);

	    int nb_definite_amb;
	    if(amb.body.childAmb == null)
		nb_definite_amb = 0;
	    else
		nb_definite_amb = amb.body.childAmb.size();
	    int nb_definite_cap;
	    if(amb.body.process == null)
		nb_definite_cap = 0;
	    else
		nb_definite_cap = amb.body.process.size();

	    boolean ind_parall = false;

	    // An empty ambient with the same name, used first as an empty test model and later as a
	    // one-item model.
	    Ambient temp_model = new Ambient(amb.name);
	    temp_model.body = new Body();
	    temp_model.body.childAmb = new Vector();
	    temp_model.body.process = new Vector();
	    temp_model.body.abs = new Vector();
	    Vector temp_nbind = new Vector();
	    ContExp contaux;
	    for(int i=0;i<parallel.size();i++) {
		contaux = (ContExp)parallel.elementAt(i);
		// Components that are negated or fail on the empty model are the ones that must consume a
		// child or process; their indices go to temp_nbind.
		if(contaux.notFlag || !contaux.evalExp(temp_model,cap)) {
		    if(contaux.cExpType == Enum.somewhere || contaux.cExpType == Enum.next)
			ind_parall = true;
		    if(contaux.notFlag)
			ind_parall = true;
		    temp_nbind.addElement(i);
		    nb_tries++;
		} else {
		    ind_parall = true;
		}
	    }
	    if(nb_tries == 0) //in that case all process can match with the
		return true;  //empty ambient
	    // For example, three components that each need content cannot fit into an ambient with one
	    // child and one process: 3 > 2 gives false.
	    if(nb_tries > nb_definite_amb+nb_definite_cap)
		return false;
	    // When no component can match empty content and none is somewhere, next or negated, the
	    // components must map one-to-one onto the items, so the counts must be equal.
	    if(!ind_parall)
		if(parallel.size() != nb_definite_amb+nb_definite_cap)
		    return false;

	    // Gives the one-item model the real ambient's env, lock state and parent, so nested checks
	    // see the same context.
	    temp_model.env = amb.env;
	    temp_model.locked = amb.locked;
	    temp_model.parent = amb.parent;
	    Vector cartesien = new Vector();

	    Boolean t = Boolean.TRUE;
	    Boolean f = Boolean.FALSE;
	    Integer I;
	    // Builds one row per component: a Boolean for each child, then for each process, saying
	    // whether the component matches a model holding only that item, followed by an Integer
	    // count of the true entries.
	    for(int i=0;i<parallel.size();i++) {
		contaux = (ContExp)parallel.elementAt(i);
		cartesien.addElement(new Vector());
		int cpt_VPm = 0;	  
		boolean mac=false;

		if(amb.body.childAmb != null)
		for(int j=0;j<amb.body.childAmb.size();j++) {
		    // Each item is inserted alone at index 0 and removed after the test, so the model
		    // never holds more than one item.
		    temp_model.body.childAmb.add(0,amb.body.childAmb.elementAt(j));
		    if(contaux.evalExp(temp_model,cap)) {
			((Vector) cartesien.elementAt(i)).addElement(t);
			cpt_VPm++;mac=true;
		    } else
			((Vector) cartesien.elementAt(i)).addElement(f);
		    temp_model.body.childAmb.remove(0);
		}
		if(amb.body.process != null)
		    for(int j=0;j<amb.body.process.size();j++) {
			temp_model.body.process.add(0,amb.body.process.elementAt(j));
			if(contaux.evalExp(temp_model,cap)) {
			    ((Vector) cartesien.elementAt(i)).addElement(t);
			    cpt_VPm++;mac=true;
			} else
			    ((Vector) cartesien.elementAt(i)).addElement(f);
			temp_model.body.process.remove(0);
		    }
		// Any component, including one that matched empty content, that matches no single item
		// makes the whole composition fail.
		if(!mac)
		    return false;
		else {
		    I = Integer.valueOf(cpt_VPm);
		    ((Vector) cartesien.elementAt(i)).addElement(I);
		}
	    }
	    //check that there is enough room for all that has to match
	    //with the condition that we are checking
	    if(!ind_parall) {
		if(amb.body.process != null)
		for(int i=0;i<nb_definite_amb;i++) {
		    mac_found = false;
		    for(int j=0;j<parallel.size() && 
			!(mac_found = ((Boolean) ((Vector) cartesien.elementAt(j)).elementAt(i)).booleanValue());j++);
		    if(!mac_found)
			return false;
		}
		if(amb.body.process != null)
		    for(int i=0;i<nb_definite_cap;i++) {
			mac_found = false;
			for(int j=0;j<parallel.size() && 
			    !(mac_found = ((Boolean) ((Vector) cartesien.elementAt(j)).elementAt(nb_definite_amb+i)).booleanValue());j++);
			if(!mac_found)
			    return false;
		    }
	    }

	    //check that if some simple process can test more than
	    //one amb or capability
	    int i;int j;
	    // Groups the needing components whose rows are identical. Example: two components both
	    // matching only child 0 have rows [T,F,1]; validbody reaches 2, which exceeds the count 1,
	    // so the result is false.
	    do {	    
		// temp_nbind holds nb_tries indices and nb_tries is above zero here, so the first removal
		// always finds an element.
		i = ((Integer) temp_nbind.remove(0)).intValue();
		j = 0;
		int validbody = 1;
		while(!temp_nbind.isEmpty() && j<temp_nbind.size()) {
		    int matchTest = ((Integer) temp_nbind.elementAt(j)).intValue();
		    if(((Vector) cartesien.elementAt(i)). 
		       equals(((Vector) cartesien.elementAt(matchTest)))) {
			temp_nbind.removeElementAt(j);
			validbody++;
		    } else
			j++;
		}
		if(validbody>((Integer)((Vector) cartesien.elementAt(i)).lastElement()).intValue())
		    return false;
	    } while(!temp_nbind.isEmpty());

	    return true;
	}

	case Enum.and: 
	    return left.evalExp(amb,cap) && right.evalExp(amb,cap);

	case Enum.or: 
	    return left.evalExp(amb,cap) || right.evalExp(amb,cap);

	case Enum.etrue: 
	    return true;

	case Enum.efalse: 
	    return false;

	case Enum.hole:
	    // Requires exactly one process entry, itself a Vector, whose first element is the very
	    // same object as cap (reference comparison).
	    if(amb.body.process == null)
		return false;
	    if(amb.body.process.size() != 1)
		return false;
	    Vector temp = ((Vector)amb.body.process.elementAt(0));
	    if(temp.size() > 0)
		return cap == temp.elementAt(0);
	    
	    return false;

	case Enum.next:
	    // next requires exactly one child ambient and evaluates left inside it.
	    if(amb.body.childAmb == null)
		return false;
	    if(amb.body.childAmb.size() != 1)
		return false;
	    Ambient tempa = ((Ambient)amb.body.childAmb.elementAt(0));
	    return left.evalExp(tempa,cap);

	case Enum.somewhere:           
	    // Search: tries this ambient, then this same node on each child depth-first.
	    if(left.evalExp(amb,cap))
		return true;
	    if(amb.body.childAmb == null)
		return false;
	    // Recursion re-enters this same somewhere node on each child, so left is tried at every
	    // depth of the tree.
	    for(int i=0;i<amb.body.childAmb.size();i++) { 
		if(evalExp((Ambient)amb.body.childAmb.elementAt(i),cap))
		    return true;    
	    }
	    return false;

	case Enum.enot:		   
	    return !left.evalExp(amb,cap);

	case Enum.ambient:			
	    if(amb.body.childAmb == null)
		return false;
	    if(amb.body.childAmb.size() != 1)
		return false;
	    tempa = ((Ambient)amb.body.childAmb.elementAt(0));
	    // The child's name is resolved in its own env and compared with lname resolved in this
	    // node's env.
	    if(tempa.env.lookUp(tempa.name).compareTo(env.lookUp(lname))==0)
		return left.evalExp(tempa,cap);
	    return false;

	// Values are compared as integers when both parse, otherwise as strings. For example, "10" vs
	// "9" compares numerically as 10 > 9, but "a10" vs "a9" falls back to string order, where
	// "a10" < "a9". The lt, le, gt, ge and not_match branches below follow the same scheme.
	case Enum.match:
	    String l1m = env.lookUp(lname);
	    String r1m = env.lookUp(rname);
	    try { 
		return Integer.parseInt(l1m) == Integer.parseInt(r1m);
	    } catch(NumberFormatException e) {
		return (l1m.compareTo(r1m)==0);
	    }

	case Enum.defCall:
	    //Just need to find the definition concerning the
	    //procId lname
	    String temp_lname = env.lookUp(lname);
	    if(Ambient.definition == null)
		return false;
	    // The first Definition with the same name and the same number of parameters wins; other
	    // entries in Ambient.definition are skipped.
	    for(int i=0;i<Ambient.definition.size();i++) {
		if(Ambient.definition.elementAt(i) instanceof Definition) {
		    Definition def = ((Definition)Ambient.definition.elementAt(i));
		    if(temp_lname.compareTo(def.name)==0 &&
		       def.param.size() == param.size()) {
			// Each definition parameter is bound to the call argument's value and memory as looked
			// up in the caller's env, then the body is copied into this env and evaluated on the
			// same ambient.
			Env new_env = new Env();
			for(int j=0;j<def.param.size();j++) {
			    new_env.addElement(new EnvItem((String)def.param.elementAt(j),
							   env.lookUp((String)param.elementAt(j)),
							   env.lookUpmem((String)param.elementAt(j))));
			}
			//Bindings that are not concerned by a param in the def. 
			new_env.addAll(env);
			return def.exp.copy(new_env).evalExp(amb,cap);
		    }
		}
	    }
	    return false;

	case Enum.lt:
	    String l1 = env.lookUp(lname);
	    String r1 = env.lookUp(rname);
	    try { 
		return Integer.parseInt(l1) < Integer.parseInt(r1);
	    } catch(NumberFormatException e) {
		return (l1.compareTo(r1)<0);
	    }

	case Enum.le:
	    String l2 = env.lookUp(lname);
	    String r2 = env.lookUp(rname);
	    try { 
		return Integer.parseInt(l2) <= Integer.parseInt(r2);
	    } catch(NumberFormatException e) {
		return (l2.compareTo(r2)<=0);
	    }

	case Enum.gt:
	    String l3 = env.lookUp(lname);
	    String r3 = env.lookUp(rname);
	    try { 
		return Integer.parseInt(l3) > Integer.parseInt(r3);
	    } catch(NumberFormatException e) {
		return (l3.compareTo(r3)>0);
	    }

	case Enum.ge:
	    String l4 = env.lookUp(lname);
	    String r4 = env.lookUp(rname);
	    try { 
		return Integer.parseInt(l4) >= Integer.parseInt(r4);
	    } catch(NumberFormatException e) {
		return (l4.compareTo(r4)>=0);
	    }

	// An ambient is empty when its three vectors are all null or all present and empty; any other
	// mix, such as a null process vector with empty child and abs vectors, yields false.
	case Enum.nil:
	    if(amb.body.process == null && amb.body.childAmb == null &&
	       amb.body.abs == null)
		return true;
	    if(amb.body.process != null && amb.body.process.size() == 0
	       && amb.body.childAmb != null && amb.body.childAmb.size() == 0
	       && amb.body.abs != null && amb.body.abs.size()== 0)
		return true;
	    return false;

	case Enum.not_match:
	    String l5 = env.lookUp(lname);
	    String r5 = env.lookUp(rname);
	    try { 
		return Integer.parseInt(l5) != Integer.parseInt(r5);
	    } catch(NumberFormatException e) {
		return (l5.compareTo(r5)!=0);
	    }

	// Temporal types and any type not listed here fall through to false when evaluated spatially.
	default:    
	}
	return false;
    } 

    /**
     * Prints the formula infix to standard output. Names are resolved through env, except for the
     * name and trace types, which print lname as stored.
     */
    void display() {
	switch(cExpType) { 
	case Enum.par:  
	    for(int i=0;i<parallel.size();i++) {
		((ContExp)parallel.elementAt(i)).display();
		if(parallel.size()-1>i)
		    System.out.print(" | ");
	    }
	    break;
	case Enum.and:
	case Enum.or:
	case Enum.until:
	case Enum.wuntil:
	case Enum.release:
	case Enum.implies:
	case Enum.equivalent:
	    System.out.print("(");
	    left.display();
	    System.out.print(" "+misc+" ");
	    right.display();
	    System.out.print(")");
	    break;
	case Enum.etrue:
	    System.out.print("true");	
	    break;
	case Enum.efalse:
	    System.out.print("false");	
	    break;
	case Enum.hole:
	    System.out.print("this");
	    break;
	case Enum.next:  
	    System.out.print("next ");
	    System.out.print("(");
	    left.display();
	    System.out.print(")");
	    break;	
	case Enum.somewhere: 
	    System.out.print("somewhere ");
	    System.out.print("(");
	    left.display();
	    System.out.print(")");
	    break;
	case Enum.enot:  
	    System.out.print(misc+" ");
	    System.out.print("(");
	    left.display();
	    System.out.print(")");
	    break;
	case Enum.ambient:
	    System.out.print(env.lookUp(lname)+"[ ");
	    left.display();
	    System.out.print(" ]");
	    break;
	case Enum.match: 
	    System.out.print(env.lookUp(lname)+" "+misc+" "+env.lookUp(rname));
	    break;
	case Enum.defCall:
	    System.out.print(env.lookUp(lname)+"(");
	    for(int i=0;i<param.size();i++) {
		if(param.elementAt(i) instanceof ContExp)
		    ((ContExp) param.elementAt(i)).display();
		else
		    System.out.print(env.lookUp((String)param.elementAt(i)));
		if(param.size()-1>i)
		    System.out.print(",");
	    }
	    System.out.print(")");
	    break;
	case Enum.name:
	    System.out.print(lname);
	    break;
	case Enum.lt: 
	    System.out.print(env.lookUp(lname)+" < "+env.lookUp(rname));	
	    break;
	case Enum.le: 
	    System.out.print(env.lookUp(lname)+" <= "+env.lookUp(rname));	
	    break;
	case Enum.gt: 
	    System.out.print(env.lookUp(lname)+" > "+env.lookUp(rname));	
	    break;
	case Enum.ge: 
	    System.out.print(env.lookUp(lname)+" >= "+env.lookUp(rname));	
	    break;
	case Enum.ltl:
	    System.out.print("   ltl "+(lname != null ? lname : "")+" { ");
	    left.display();
	    System.out.print(" }");
	    break;
	case Enum.define:
	    System.out.print("#define "+lname);
	    if(param != null && param.size()>0) { 
		System.out.print("(");
		for(int i=0;i<param.size();i++) {
		    System.out.print(param.elementAt(i));
		    if(param.size()-1>i)
			System.out.print(",");
		}
		System.out.print(")");
	    }
	    System.out.print(" ");
	    left.display();
	    // A definition is the only form that ends its output with a newline.
	    System.out.println();
	    break;
	case Enum.always: 
	    System.out.print(" "+misc+" ");
	    System.out.print("(");
	    left.display();
	    System.out.print(")");
	    break; 
	case Enum.eventually: 
	    System.out.print(" "+misc+" ");
	    System.out.print("(");
	    left.display();
	    System.out.print(")");
	    break; 
	case Enum.lt_ltl:
	    System.out.print("(");
	    lefta.display();
	    System.out.print(" < ");
	    righta.display();
	    System.out.print(")");
	    break;
	case Enum.le_ltl:
	    System.out.print("(");
	    lefta.display();
	    System.out.print(" <= ");
	    righta.display();
	    System.out.print(")");
	    break;
	case Enum.gt_ltl:
	    System.out.print("(");
	    lefta.display();
	    System.out.print(" > ");
	    righta.display();
	    System.out.print(")");
	    break;
	case Enum.ge_ltl:
	    System.out.print("(");
	    lefta.display();
	    System.out.print(" >= ");
	    righta.display();
	    System.out.print(")");
	    break;
	case Enum.name_ltl:
	    lefta.display();
	    break;
	case Enum.nil:
	    System.out.print("0");
	    break;	
	case Enum.trace:
	    System.out.print("trace(\""+lname+"\")");
	    break;
	case Enum.tnext: 
	    System.out.print("X ");
	    System.out.print("(");
	    left.display();
	    System.out.print(")");
	    break;
	case Enum.not_match: 
	    System.out.print(env.lookUp(lname)+" != "+env.lookUp(rname));	
	    break;
	case Enum.cont_exp:
	    System.out.print(" { ");
	    left.display();
	    System.out.print(" } ");
	    break;
	case Enum.post:
	    System.out.print("post ");
	    System.out.print("(");
	    left.display();
	    System.out.print(")");
	    break;
	case Enum.match_ltl:
	    System.out.print("(");
	    lefta.display();
	    System.out.print(" "+misc+" ");
	    righta.display();
	    System.out.print(")");
	    break;
	case Enum.not_match_ltl:
	    System.out.print("(");
	    lefta.display();
	    System.out.print(" != ");
	    righta.display();
	    System.out.print(")");
	    break;
	default :
	}
    }
}
