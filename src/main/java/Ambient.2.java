import java.util.Vector;

/**
 * An ambient in a tree. body holds its processes, child ambients and abstractions, and parent
 * links upward. When parent is null, every case that needs a parent or sibling returns 0.
 */
class Ambient {

    String name;

    /**
     * May be null. Case 44 skips ambients, processes and abstractions whose labelName is null.
     */
    String labelName;

    Body body;

    Env env;

    Lock locked;


    /**
     * Passed as the first argument to every condition evaluation in this class.
     */
    static Ambient ROOT;

    /**
     * Shared by all ambients. calExecutable only ever appends ProcHead entries to it.
     */
    static Vector procList;  //capabilities that are currently executable

    Ambient parent;


    //checks if the first capability in the process can be exectuted
    int isExecutable(Vector p) {

        int i, j, k;

        // Runs at the start of every check, including once per branch when calExecutable tries the
        // branches of an if-process.
        body.cleanUp();

        // Returns 1 when the head capability of p can fire now and 0 otherwise. p must hold at
        // least one capability, because elementAt(0) on an empty vector throws. Only the head is
        // tested; the rest of p matters only as a continuation in the abstraction-call cases. Most
        // cases overwrite Enum.RULE before searching, so it describes the last type checked even
        // when 0 is returned. Types 0, 22, 25, 43, 52, 72, 73 and unlisted types leave it
        // unchanged.
        Capability cap1 = (Capability)p.elementAt(0);

        // The communication cases come in complementary pairs. A type that names its partner
        // through cap1.loc (8, 9, 10, 15, 16, 17) or accepts any partner in that direction (11,
        // 12, 13, 18, 19, 20) is matched against the opposite head types found in the partner's
        // processes: 8 and 11 against 16 and 19, 9 and 12 against 15 and 18, 10 and 13 against 17
        // and 20. Types 14 and 21 pair inside this ambient.
        switch(cap1.capType) {

            case 0:

                return 1;

            case 1:

                Enum.RULE = "";

                // Every name test in this method needs two things together: the lookUp strings
                // compare equal, and the lookUpmem values are identical. Two names with the same
                // text but different lookUpmem results never match. Here cap1.loc must name the
                // parent, and the abstraction named by cap1.name is searched in the parent's abs.
                if (parent!=null && parent.env.lookUp(parent.name).compareTo       //there must be a parent amb
                   (cap1.env.lookUp(cap1.loc))==0 && parent.env.lookUpmem
                   (parent.name)==cap1.env.lookUpmem(cap1.loc)) {              

                    for(i=0; i<parent.body.abs.size(); i++){

                        Abstraction absChild =(Abstraction)parent.body.abs.elementAt(i);

                        if (absChild.env.lookUp(absChild.name).compareTo(cap1.env.lookUp(cap1.name))==0 &&
                            absChild.env.lookUpmem(absChild.name)==cap1.env.lookUpmem(cap1.name)){
                            //name of capability mactches with name of abstraction

                            if (p.size() > 1 && absChild.body.process.size() +             
                                absChild.body.childAmb.size() + 
                                absChild.body.abs.size() > 1){

                                // This error is reached only when the call has a continuation (p
                                // holds more than one capability) and the abstraction body has
                                // more than one top-level element in total. For example, one
                                // process plus one child ambient gives 1 + 1 + 0 = 2. System.exit
                                // ends the whole program, not only this ambient. A call with no
                                // continuation is never refused for this reason.
                                System.out.print("\nERROR: a call to the prcess abstraction  " + 
                                cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                "This process abstraction contains parallel components or an ambient.\n");

                                System.exit(1);
                            }

                            else if (p.size() > 1 && absChild.body.process.size() == 1 &&
                                ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                elementAt(0)).capType == 25 && 
                                (((Capability)((Vector)absChild.body.process.elementAt(0)).
                                elementAt(0)).block1.process.size() + 
                                ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                elementAt(0)).block1.childAmb.size() + 
                                ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                elementAt(0)).block1.abs.size()) > 1) {
                                 
                                // The same rule applies one level down. A body that is a single
                                // process headed by type 25 is judged by the size of that
                                // capability's block1; for example, two processes in block1 give 2
                                // > 1. This test reads the head of that single process, so the
                                // process must not be empty.
                                System.out.print("\nERROR: a call to the prcess abstraction  " + 
                                cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                "This process abstraction contains parallel components or an ambient.\n");

                                System.exit(1);
                            }

                            else if (cap1.param.size() == absChild.param.size())
                                return 1;
                        }
                   }
                }               
                // Execution reaches this break when no abstraction matches, or when every matching
                // one has a different number of parameters. A count mismatch does not stop the
                // search; later abstractions with the same name are still tried.
                break;
            case 2:

                Enum.RULE = "";

                // cap1.loc must name one of this ambient's children. The abstraction is searched
                // only in that child's abs, and the first child with a matching name and a fitting
                // abstraction wins.
                for(i=0; i<body.childAmb.size(); i++) {

                    Ambient ambChild = (Ambient)body.childAmb.elementAt(i);

                    if (ambChild.env.lookUp(ambChild.name).compareTo(cap1.env.lookUp(cap1.loc))==0 &&
                        ambChild.env.lookUpmem(ambChild.name)==cap1.env.lookUpmem(cap1.loc)) {

                        for(j=0; j<ambChild.body.abs.size(); j++){

                            Abstraction absChild =(Abstraction)ambChild.body.abs.elementAt(j);

                            if ( absChild.env.lookUp(absChild.name).compareTo(cap1.env.lookUp(cap1.name))==0 &&
                                 absChild.env.lookUpmem(absChild.name)==cap1.env.lookUpmem(cap1.name)) {

                                if (p.size() > 1 && absChild.body.process.size() + 
                                    absChild.body.childAmb.size() + 
                                    absChild.body.abs.size() > 1) {

                                        System.out.print("\nERROR: a call to the prcess abstraction  " +
                                        cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                        "This process abstraction contains parallel components or an ambient.\n");

                                        System.exit(1);
                                }

                                else if (p.size() > 1 && absChild.body.process.size() == 1 &&
                                        ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                        elementAt(0)).capType == 25 &&
                                        (((Capability)((Vector)absChild.body.process.elementAt(0)).
                                        elementAt(0)).block1.process.size() + 
                                        ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                        elementAt(0)).block1.childAmb.size() +
                                        ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                        elementAt(0)).block1.abs.size()) > 1) {

                                         System.out.print("\nERROR: a call to the prcess abstraction  " + 
                                         cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                         "This process abstraction contains parallel components or an ambient.\n");

                                        System.exit(1);
                                }

                                else if (cap1.param.size() == absChild.param.size())
                                    return 1;
                            }
                        }
                    }
                }
                break;
            case 3:

                Enum.RULE = "";

                if (parent!=null) {

                    for(i=0; i<parent.body.childAmb.size(); i++) {

                        Ambient ambSibling = (Ambient)parent.body.childAmb.elementAt(i);

                        // A sibling is any other child of the parent. This reference test excludes
                        // this ambient, which is itself one of parent.body.childAmb.
                        if (ambSibling!=this){

                            if (ambSibling.env.lookUp(ambSibling.name).compareTo
                               (cap1.env.lookUp(cap1.loc))==0&&ambSibling.env.lookUpmem
                               (ambSibling.name)==cap1.env.lookUpmem(cap1.loc)) {   

                                for(j=0; j<ambSibling.body.abs.size(); j++){

                                    Abstraction absChild =(Abstraction)ambSibling.body.
                                                          abs.elementAt(j);

                                    if ( absChild.env.lookUp(absChild.name).compareTo
                                        (cap1.env.lookUp(cap1.name))==0 &&
                                        absChild.env.lookUpmem(absChild.name)==
                                        cap1.env.lookUpmem(cap1.name)) {

                                        if (p.size() > 1 && absChild.body.process.size() + 
                                            absChild.body.childAmb.size() + 
                                            absChild.body.abs.size() > 1) {

                                             System.out.print("\nERROR: a call to the prcess abstraction  " + 
                                             cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                             "This process abstraction contains parallel components or an ambient.\n");

                                             System.exit(1);
                                        }

                                        else if (p.size() > 1 && absChild.body.process.size() == 1 &&
                                                ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                                elementAt(0)).capType == 25  &&
                                                (((Capability)((Vector)absChild.body.process.elementAt(0)).
                                                elementAt(0)).block1.process.size() + 
                                                ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                                elementAt(0)).block1.childAmb.size() + 
                                                ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                                elementAt(0)).block1.abs.size()) > 1) {
                                
                                             System.out.print("\nERROR: a call to the prcess abstraction  " + 
                                             cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                             "This process abstraction contains parallel components or an ambient.\n");

                                             System.exit(1);
                                        }

                                        else if (cap1.param.size() == absChild.param.size())
                                            return 1;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 4:

                Enum.RULE = "";

                if (parent!=null) {

                    // Unlike case 1, no location is checked here. Any abstraction of the parent
                    // with the right name and parameter count qualifies.
                    for(i=0; i<parent.body.abs.size(); i++){

                        Abstraction absChild =(Abstraction)parent.body.abs.elementAt(i);

                        if ( absChild.env.lookUp(absChild.name).compareTo
                             (cap1.env.lookUp(cap1.name))==0 &&
                             absChild.env.lookUpmem(absChild.name)==
                             cap1.env.lookUpmem(cap1.name)) {

                            if (p.size() > 1 && absChild.body.process.size() +
                                absChild.body.childAmb.size() + 
                                absChild.body.abs.size() > 1) {

                             System.out.print("\nERROR: a call to the prcess abstraction  " + 
                             cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                             "This process abstraction contains parallel components or an ambient.\n");

                                System.exit(1);
                            }

                            else if (p.size() > 1 && absChild.body.process.size() == 1 &&
                                    ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                    elementAt(0)).capType == 25 &&
                                    (((Capability)((Vector)absChild.body.process.elementAt(0)).
                                    elementAt(0)).block1.process.size() + 
                                    ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                    elementAt(0)).block1.childAmb.size() +
                                    ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                    elementAt(0)).block1.abs.size()) > 1) {

                                      System.out.print("\nERROR: a call to the prcess abstraction  " + 
                                      cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                      "This process abstraction contains parallel components or an ambient.\n");

                                      System.exit(1);
                            }

                            else if (cap1.param.size() == absChild.param.size())
                                return 1;
                        }
                   }
                }
                break;
            case 5:

                Enum.RULE = "";

                // Every child is searched regardless of its name. Only the abstraction's name and
                // parameter count decide.
                for(i=0; i<body.childAmb.size(); i++) {

                    Ambient ambChild = (Ambient)body.childAmb.elementAt(i);

                    for(j=0; j<ambChild.body.abs.size(); j++){

                        Abstraction absChild =(Abstraction)ambChild.body.abs.elementAt(j);

                        if ( absChild.env.lookUp(absChild.name).compareTo
                             (cap1.env.lookUp(cap1.name))==0 &&
                             absChild.env.lookUpmem(absChild.name)==
                             cap1.env.lookUpmem(cap1.name)) {

                            if (p.size() > 1 && absChild.body.process.size() + 
                                absChild.body.childAmb.size() + 
                                absChild.body.abs.size() > 1) {

                                System.out.print("\nERROR: a call to the prcess abstraction  " + 
                                cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                "This process abstraction contains parallel components or an ambient.\n");
                                
                                System.exit(1);
                            }

                            else if (p.size() > 1 && absChild.body.process.size() == 1 &&
                                     ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                     elementAt(0)).capType == 25 &&
                                     (((Capability)((Vector)absChild.body.process.elementAt(0)).
                                     elementAt(0)).block1.process.size() + 
                                     ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                     elementAt(0)).block1.childAmb.size() +
                                     ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                     elementAt(0)).block1.abs.size()) > 1) {

                                     System.out.print("\nERROR: a call to the prcess abstraction  " + 
                                     cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                     "This process abstraction contains parallel components or an ambient.\n");

                                     System.exit(1);
                            }

                            else if (cap1.param.size() == absChild.param.size())
                                return 1;
                        }
                    }
                }
                break;
            case 6:

                Enum.RULE = "";

                // Every sibling other than this one is searched regardless of its name. Only the
                // abstraction's name and parameter count decide.
                if (parent!=null) {

                    for(i=0; i<parent.body.childAmb.size(); i++) {

                        Ambient ambSibling = (Ambient)parent.body.childAmb.elementAt(i);

                        if (ambSibling!=this) {

                            for(j=0; j<ambSibling.body.abs.size(); j++){

                            Abstraction absChild =(Abstraction)ambSibling.body.abs.elementAt(j);

                            if ( absChild.env.lookUp(absChild.name).compareTo
                                (cap1.env.lookUp(cap1.name))==0 &&
                                absChild.env.lookUpmem(absChild.name)==
                                cap1.env.lookUpmem(cap1.name)) {

                                this.body.cleanUp();

                                if (p.size() > 1 && absChild.body.process.size() + 
                                    absChild.body.childAmb.size() + 
                                    absChild.body.abs.size() > 1) {

                                System.out.print("\nERROR: a call to the prcess abstraction  " + 
                                cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                "This process abstraction contains parallel components or an ambient.\n");
                                
                                    System.exit(1);
                                }

                                else if(p.size() > 1 && absChild.body.process.size() == 1 &&
                                        ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                        elementAt(0)).capType == 25 &&
                                        (((Capability)((Vector)absChild.body.process.elementAt(0)).
                                        elementAt(0)).block1.process.size() + 
                                        ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                        elementAt(0)).block1.childAmb.size() +
                                        ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                        elementAt(0)).block1.abs.size()) > 1) {

                                     System.out.print("\nERROR: a call to the prcess abstraction  " + 
                                     cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                     "This process abstraction contains parallel components or an ambient.\n");

                                     System.exit(1);
                                }

                               else if (cap1.param.size() == absChild.param.size())
                                    return 1;
                              }
                           }
                       }
                   }
                }
               break;

               case 8:

                    Enum.RULE = "parent to child: ";

                    // cap1.loc must name the parent. The partner is a parent process headed by 19,
                    // or by 16 whose loc resolves to this ambient's name as seen through cap1.env.
                    if (parent!=null && parent.env.lookUp(parent.name).compareTo     //there must be a parent amb
                        (cap1.env.lookUp(cap1.loc))==0 && parent.env.lookUpmem
                        (parent.name)==cap1.env.lookUpmem(cap1.loc)) {
                
                        for (i=0; i<parent.body.process.size(); i++){      //from parent
                    
                            Vector parentProc = (Vector)parent.body.process.elementAt(i);

                            if (parentProc.size()>0){
                        
                                Capability pfc = (Capability)parentProc.elementAt(0);

                                if ( pfc.capType == 19 ||

                                   (pfc.capType == 16 &&
                                    cap1.env.lookUp(name).compareTo(pfc.env.lookUp(pfc.loc))==0
                                    && cap1.env.lookUpmem(name)==pfc.env.lookUpmem(pfc.loc))) {
                            
                                    // Besides the head type, the parameter counts must be equal,
                                    // and the partner's own condition must be absent or evaluate
                                    // to true against ROOT. For example, a capability with two
                                    // parameters never pairs with a partner that has three.
                                    if (cap1.param.size() == pfc.param.size() && (pfc.cond == null || pfc.cond.evalExp(ROOT, pfc)==true))
                                        return 1;
                                }

                                else if (pfc.capType == 23) {

                                    // A partner headed by type 23 is searched branch by branch.
                                    // Only the first capability of each non-empty branch is
                                    // tested.
                                    for(j=0; j<pfc.block1.process.size(); j++){

                                        Vector processIf = (Vector)pfc.block1.process.elementAt(j);

                                        if(processIf.size() >0){
                                
                                           Capability pfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                           if ( pfcIf.capType == 19 ||

                                              (pfcIf.capType == 16 &&
                                               cap1.env.lookUp(name).compareTo(pfcIf.env.lookUp(pfcIf.loc))==0
                                               && cap1.env.lookUpmem(name)==pfcIf.env.lookUpmem(pfcIf.loc))) {
                                              
                                               // The branch is appended to the partner's process
                                               // list only while it is checked, and it is removed
                                               // on both outcomes. The outer loop rereads size() on
                                               // each pass, so the add and the remove must pair
                                               // before the loop moves on. Otherwise the loop would
                                               // also visit the added branch, and the list would
                                               // grow by one for every failed match.
                                               parent.body.process.addElement(processIf);
                                    
                                               if (cap1.param.size() == pfcIf.param.size() && (pfcIf.cond == null || pfcIf.cond.evalExp(ROOT, pfcIf)==true)){
                                                   parent.body.process.removeElement(processIf);
                                                   return 1;
                                               }

                                               parent.body.process.removeElement(processIf);
                                           }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;

              case 9:

                    Enum.RULE = "child to parent: ";

                    // cap1.loc must name a child. The partner is one of that child's processes,
                    // headed by 18, or by 15 whose loc resolves to this ambient's name.
                    for (i=0; i<body.childAmb.size(); i++){

                        Ambient c = (Ambient)body.childAmb.elementAt(i);        //on child amb

                        if (c.env.lookUp(c.name).compareTo
                            (cap1.env.lookUp(cap1.loc))==0 && c.env.lookUpmem
                            (c.name)==cap1.env.lookUpmem(cap1.loc)) {
                
                            for (j=0; j<c.body.process.size(); j++){      //from child

                                Vector childProc = (Vector)c.body.process.elementAt(j);

                                if (childProc.size()>0){
                        
                                    Capability cfc = (Capability)childProc.elementAt(0);

                                    if ( cfc.capType == 18 ||
                                        (cfc.capType == 15 &&
                                        cap1.env.lookUp(name).compareTo(cfc.env.lookUp(cfc.loc))==0
                                        && cap1.env.lookUpmem(name)==cfc.env.lookUpmem(cfc.loc))) {
                            
                                        if (cap1.param.size() == cfc.param.size() && (cfc.cond == null || cfc.cond.evalExp(ROOT, cfc)==true))
                                            return 1;
                                    }
              
                                    else if (cfc.capType == 23) {

                                        for(k=0; k<cfc.block1.process.size(); k++){

                                            Vector processIf = (Vector)cfc.block1.process.elementAt(k);

                                            if(processIf.size()>0){
                                
                                                Capability cfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                                if (cfcIf.capType == 18 ||

                                                   (cfcIf.capType == 15 &&
                                                   cap1.env.lookUp(name).compareTo(cfcIf.env.lookUp(cfcIf.loc))==0
                                                   && cap1.env.lookUpmem(name)==cfcIf.env.lookUpmem(cfcIf.loc))) {
                                              
                                                   // This is the same temporary append as in the parent
                                                   // case, here on the named child's list.
                                                   c.body.process.addElement(processIf);
                                    
                                                   if (cap1.param.size() == cfcIf.param.size() && (cfcIf.cond == null || cfcIf.cond.evalExp(ROOT, cfcIf)==true)){
                                                       c.body.process.removeElement(processIf);
                                                       return 1;
                                                   }
                                           
                                                   c.body.process.removeElement(processIf);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
               case 10:

                    Enum.RULE = "sibling to sibling: ";

                    if (parent!=null) {

                        for (i=0; i<parent.body.childAmb.size(); i++) {
                 
                            Ambient sib = (Ambient)parent.body.childAmb.elementAt(i);//sibling amb

                            if (sib != this) {

                               // cap1.loc must name a sibling other than this one. Partner heads
                               // are 20, or 17 whose loc resolves to this ambient's name.
                               if (sib.env.lookUp(sib.name).compareTo
                                   (cap1.env.lookUp(cap1.loc))==0 && sib.env.lookUpmem
                                   (sib.name)==cap1.env.lookUpmem(cap1.loc)){

                                   for (j = 0; j < sib.body.process.size(); j++) {

                                        Vector sibProc = (Vector)sib.body.process.elementAt(j);

                                        if (sibProc.size()>0) {

                                            Capability sfc = (Capability)sibProc.elementAt(0);

                                            if (sfc.capType == 20 ||

                                               (sfc.capType == 17 &&
                                                cap1.env.lookUp(name).compareTo(sfc.env.lookUp(sfc.loc))==0
                                                && cap1.env.lookUpmem(name)==sfc.env.lookUpmem(sfc.loc))) {

                                               if (cap1.param.size() == sfc.param.size() && (sfc.cond == null || sfc.cond.evalExp(ROOT, sfc)==true))
                                                return 1;
                                            }

                                            else if ( sfc.capType == 23) {
 
                                                for(k=0; k<sfc.block1.process.size(); k++){

                                                    Vector processIf = (Vector)sfc.block1.process.elementAt(k);

                                                    if(processIf.size()>0){
                                
                                                        Capability sfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                                        if (sfcIf.capType == 20 ||

                                                           (sfcIf.capType == 17 &&
                                                           cap1.env.lookUp(name).compareTo(sfcIf.env.lookUp(sfcIf.loc))==0
                                                           && cap1.env.lookUpmem(name)==sfcIf.env.lookUpmem(sfcIf.loc))) {
                                              
                                                            sib.body.process.addElement(processIf);
                                    
                                                            if (cap1.param.size() == sfcIf.param.size() && (sfcIf.cond == null || sfcIf.cond.evalExp(ROOT, sfcIf)==true)){
                                                                sib.body.process.removeElement(processIf);
                                                                return 1;
                                                            }
                                                      
                                                            sib.body.process.removeElement(processIf);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
            case 11:

                Enum.RULE = "parent to child: ";

                // This uses the same partner test as case 8, but no location is required. Any
                // parent process headed by 19, or by 16 naming this ambient, qualifies.
                if (parent !=null) {

                    for (i=0; i<parent.body.process.size(); i++) {

                        Vector pProc = (Vector)parent.body.process.elementAt(i);

                        if (pProc.size()>0){

                            Capability pfc = (Capability)pProc.elementAt(0);

                            if ( pfc.capType == 19 ||

                               (pfc.capType == 16 &&
                                cap1.env.lookUp(name).compareTo(pfc.env.lookUp(pfc.loc))==0
                                && cap1.env.lookUpmem(name)==pfc.env.lookUpmem(pfc.loc))) {

                               if (cap1.param.size() == pfc.param.size() && (pfc.cond == null || pfc.cond.evalExp(ROOT, pfc)==true))
                                   return 1;
                            }

                            else if (pfc.capType == 23) {

                                for(j=0; j<pfc.block1.process.size(); j++){

                                    Vector processIf = (Vector)pfc.block1.process.elementAt(j);

                                    if(processIf.size()>0){
                                
                                        Capability pfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                        if ( pfcIf.capType == 19 ||

                                           (pfcIf.capType == 16 &&
                                            cap1.env.lookUp(name).compareTo(pfcIf.env.lookUp(pfcIf.loc))==0
                                            && cap1.env.lookUpmem(name)==pfcIf.env.lookUpmem(pfcIf.loc))) {
                                              
                                            parent.body.process.addElement(processIf);
                                    
                                            if (cap1.param.size() == pfcIf.param.size() && (pfcIf.cond == null || pfcIf.cond.evalExp(ROOT, pfcIf)==true)){
                                                parent.body.process.removeElement(processIf);
                                                        return 1;
                                            }
                                           
                                            parent.body.process.removeElement(processIf);
                                        }
                                    }
                                }
                            }
                        }
                    }
                 }
                 break;
           case 19:

                    Enum.RULE = "parent to child: ";

                    // Any child may serve as the partner. Its processes must be headed by 11, or
                    // by 8 whose loc resolves to this ambient's name.
                    for(i=0; i<body.childAmb.size(); i++){

                        Ambient parentpi = (Ambient)body.childAmb.elementAt(i);                    //pi

                        for (j=0; j<parentpi.body.process.size(); j++){          //from pi to child

                            Vector parentProc = (Vector)parentpi.body.process.elementAt(j);

                            if (parentProc.size()>0){

                               Capability pfc = (Capability)parentProc.elementAt(0);

                               if ( pfc.capType == 11 ||

                                  (pfc.capType == 8 &&
                                   cap1.env.lookUp(name).compareTo(pfc.env.lookUp(pfc.loc))==0
                                   && cap1.env.lookUpmem(name)==pfc.env.lookUpmem(pfc.loc))) {
                            
                                   if (cap1.param.size() == pfc.param.size() && (pfc.cond == null || pfc.cond.evalExp(ROOT, pfc)==true))
                                       return 1;
                               }

                                else if (pfc.capType == 23) {
      
                                    for(k=0; k<pfc.block1.process.size(); k++){

                                        Vector processIf = (Vector)pfc.block1.process.elementAt(k);

                                        if(processIf.size()>0){
                                
                                            Capability pfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                            if ( pfcIf.capType == 11 ||

                                               (pfcIf.capType == 8 &&
                                                cap1.env.lookUp(name).compareTo(pfcIf.env.lookUp(pfcIf.loc))==0
                                                && cap1.env.lookUpmem(name)==pfcIf.env.lookUpmem(pfcIf.loc))) {
                                              
                                                parentpi.body.process.addElement(processIf);
                                    
                                                if (cap1.param.size() == pfcIf.param.size() && (pfcIf.cond == null || pfcIf.cond.evalExp(ROOT, pfcIf)==true)){
                                                    parentpi.body.process.removeElement(processIf);
                                                    return 1;
                                                }
                                      
                                                parentpi.body.process.removeElement(processIf);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    break;

           case 14:

                Enum.RULE = "local: ";

                // Local pairing: the partner is a process of this same ambient headed by 21. When
                // p is one of this ambient's own processes, its head is 14, not 21, so it cannot
                // pair with itself.
                for(i=0; i<body.process.size(); i++){

                    Vector procLocal = (Vector)body.process.elementAt(i);

                    if(procLocal.size()>0){

                        Capability pf = (Capability)procLocal.elementAt(0);

                        if (pf.capType == 21) {

                            if(cap1.param.size() == pf.param.size() && (pf.cond == null || pf.cond.evalExp(ROOT, pf)==true))
                                return 1;
                        }                  

                        else if (pf.capType == 23) {

                            for(j=0; j<pf.block1.process.size(); j++){

                                Vector processIf = (Vector)pf.block1.process.elementAt(j);

                                if(processIf.size()>0){
                                
                                    Capability pfIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                    if ( pfIf.capType == 21) {
                                              
                                        // The branch is added to this ambient's own list for the
                                        // check and removed again on both outcomes.
                                        body.process.addElement(processIf);
                                    
                                        if (cap1.param.size() == pfIf.param.size() && (pfIf.cond == null || pfIf.cond.evalExp(ROOT, pfIf)==true)){
                                            body.process.removeElement(processIf);
                                            return 1;
                                        }
                                           
                                        body.process.removeElement(processIf);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
           case 15:

                Enum.RULE = "child to parent: ";

                // cap1.loc must name the parent. Partner heads are 12, or 9 whose loc resolves to
                // this ambient's name.
                if (parent!=null &&parent.env.lookUp(parent.name).compareTo((cap1.env.lookUp(cap1.loc)))==0
                    && parent.env.lookUpmem(parent.name)==cap1.env.lookUpmem(cap1.loc)) {

                    for (i=0; i<parent.body.process.size(); i++){   //from parent

                        Vector childProc = (Vector)parent.body.process.elementAt(i);

                        if (childProc.size()>0){

                            Capability pfc = (Capability)childProc.elementAt(0);

                            if ( pfc.capType == 12 ||

                               (pfc.capType == 9 &&
                                cap1.env.lookUp(name).compareTo(pfc.env.lookUp(pfc.loc))==0
                                && cap1.env.lookUpmem(name)==pfc.env.lookUpmem(pfc.loc))) {
                                
                                if (cap1.param.size() == pfc.param.size() && (pfc.cond == null || pfc.cond.evalExp(ROOT, pfc)==true) )
                                    return 1;
                            }

                            else if (pfc.capType == 23) {  
     
                                for(j=0; j<pfc.block1.process.size(); j++){

                                    Vector processIf = (Vector)pfc.block1.process.elementAt(j);

                                    if(processIf.size()>0){
                                
                                        Capability pfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                        if (pfcIf.capType == 12 ||

                                           (pfcIf.capType == 9 &&
                                            cap1.env.lookUp(name).compareTo(pfcIf.env.lookUp(pfcIf.loc))==0
                                            && cap1.env.lookUpmem(name)==pfcIf.env.lookUpmem(pfcIf.loc))) {
                                              
                                            parent.body.process.addElement(processIf);
                                    
                                            if (cap1.param.size() == pfcIf.param.size() && (pfcIf.cond == null || pfcIf.cond.evalExp(ROOT, pfcIf)==true)){
                                                parent.body.process.removeElement(processIf);
                                                        return 1;
                                            }
                                           
                                            parent.body.process.removeElement(processIf);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
              case 16:

                    Enum.RULE = "parent to child: ";

                    for (i=0; i<body.childAmb.size(); i++){

                        Ambient c = (Ambient)body.childAmb.elementAt(i);        //on child amb

                        // cap1.loc must name a child. Partner heads in that child are 11, or 8
                        // whose loc resolves to this ambient's name.
                        if (c.env.lookUp(c.name).compareTo
                            (cap1.env.lookUp(cap1.loc))==0 && c.env.lookUpmem
                            (c.name)==cap1.env.lookUpmem(cap1.loc)) {
                
                            for (j=0; j<c.body.process.size(); j++){      //from child

                                Vector childProc = (Vector)c.body.process.elementAt(j);

                                if (childProc.size()>0){
                        
                                    Capability cfc = (Capability)childProc.elementAt(0);

                                    if ( cfc.capType == 11 ||
                                        (cfc.capType == 8 &&
                                        cap1.env.lookUp(name).compareTo(cfc.env.lookUp(cfc.loc))==0
                                        && cap1.env.lookUpmem(name)==cfc.env.lookUpmem(cfc.loc))) {
                            
                                        if (cap1.param.size() == cfc.param.size() && (cfc.cond == null || cfc.cond.evalExp(ROOT, cfc)==true))
                                            return 1;
                                    }
              
                                    else if (cfc.capType == 23) {

                                        for(k=0; k<cfc.block1.process.size(); k++){

                                            Vector processIf = (Vector)cfc.block1.process.elementAt(k);

                                            if(processIf.size()>0){
                                
                                                Capability cfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                                if (cfcIf.capType == 11 ||

                                                   (cfcIf.capType == 8 &&
                                                   cap1.env.lookUp(name).compareTo(cfcIf.env.lookUp(cfcIf.loc))==0
                                                   && cap1.env.lookUpmem(name)==cfcIf.env.lookUpmem(cfcIf.loc))) {
                                              
                                                   c.body.process.addElement(processIf);
                                    
                                                   if (cap1.param.size() == cfcIf.param.size() && (cfcIf.cond == null || cfcIf.cond.evalExp(ROOT, cfcIf)==true)){
                                                       c.body.process.removeElement(processIf);
                                                       return 1;
                                                   }
                                           
                                                   c.body.process.removeElement(processIf);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
            case 12:

                    Enum.RULE = "child to parent: ";

                    // Any child may serve as the partner. Partner heads are 18, or 15 whose loc
                    // resolves to this ambient's name.
                    for(i=0; i<body.childAmb.size(); i++){

                        // This local parent is a child ambient and hides the field for the rest of
                        // the loop. The add and remove below therefore act on that child's process
                        // list, not on the real parent's.
                        Ambient parent = (Ambient)body.childAmb.elementAt(i);  //child amb

                        for (j=0; j<parent.body.process.size(); j++){

                            Vector childProc = (Vector)parent.body.process.elementAt(j);

                            if (childProc.size()>0){

                               Capability pfc = (Capability)childProc.elementAt(0);

                               if ( pfc.capType == 18 ||

                               (pfc.capType == 15 &&
                                cap1.env.lookUp(name).compareTo(pfc.env.lookUp(pfc.loc))==0
                                && cap1.env.lookUpmem(name)==pfc.env.lookUpmem(pfc.loc))) {
                            
                                if (cap1.param.size() == pfc.param.size() && (pfc.cond == null || pfc.cond.evalExp(ROOT, pfc)==true))
                                     return 1;
                               }

                               else if (pfc.capType == 23) { 
     
                                    for(k=0; k<pfc.block1.process.size(); k++){

                                        Vector processIf = (Vector)pfc.block1.process.elementAt(k);

                                        if(processIf.size()>0){
                                
                                            Capability pfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                            if ( pfcIf.capType == 18 ||

                                               (pfcIf.capType == 15 &&
                                                cap1.env.lookUp(name).compareTo(pfcIf.env.lookUp(pfcIf.loc))==0
                                                && cap1.env.lookUpmem(name)==pfcIf.env.lookUpmem(pfcIf.loc))) {
                                              
                                                parent.body.process.addElement(processIf);
                                    
                                                if (cap1.param.size() == pfcIf.param.size() && (pfcIf.cond == null || pfcIf.cond.evalExp(ROOT, pfcIf)==true)){
                                                    parent.body.process.removeElement(processIf);
                                                        return 1;
                                                }
                                           
                                                parent.body.process.removeElement(processIf);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
           case 21:

                Enum.RULE = "local: ";

                // This mirrors case 14: the partner is a local process headed by 14.
                for(i=0; i<body.process.size(); i++){

                    Vector procLocal = (Vector)body.process.elementAt(i);

                    if(procLocal.size()>0){

                        Capability pf = (Capability)procLocal.elementAt(0);

                        if (pf.capType == 14) {

                            if(cap1.param.size() == pf.param.size() && (pf.cond == null || pf.cond.evalExp(ROOT, pf)==true))
                                return 1;
                        }                  

                        else if (pf.capType == 23) {

                            for(j=0; j<pf.block1.process.size(); j++){

                                Vector processIf = (Vector)pf.block1.process.elementAt(j);

                                if(processIf.size()>0){
                                
                                    Capability pfIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                    if ( pfIf.capType == 14) {
                                              
                                        body.process.addElement(processIf);
                                    
                                        if (cap1.param.size() == pfIf.param.size() && (pfIf.cond == null || pfIf.cond.evalExp(ROOT, pfIf)==true)){
                                            body.process.removeElement(processIf);
                                            return 1;
                                        }
                                           
                                        body.process.removeElement(processIf);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
           case 18:

                Enum.RULE = "child to parent: ";

                // Any parent process qualifies without a location check. Partner heads are 12, or
                // 9 whose loc resolves to this ambient's name.
                if (parent!=null) {
                    for (i=0; i<parent.body.process.size(); i++){

                        Vector parentpi = (Vector)parent.body.process.elementAt(i); //pi

                        if (parentpi.size()>0){

                            Capability pfc = (Capability)parentpi.elementAt(0);

                            if ( pfc.capType == 12 ||

                               (pfc.capType == 9 &&
                                cap1.env.lookUp(name).compareTo(pfc.env.lookUp(pfc.loc))==0
                                && cap1.env.lookUpmem(name)==pfc.env.lookUpmem(pfc.loc))) {
                            
                                if (cap1.param.size() == pfc.param.size() && (pfc.cond == null || pfc.cond.evalExp(ROOT, pfc)==true))
                                    return 1;
                            }

                            else if (pfc.capType == 23) {

                                for(j=0; j<pfc.block1.process.size(); j++){

                                    Vector processIf = (Vector)pfc.block1.process.elementAt(j);

                                    if(processIf.size()>0){
                                
                                        Capability pfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                        if ( pfcIf.capType == 12 ||

                                              (pfcIf.capType == 9 &&
                                               cap1.env.lookUp(name).compareTo(pfcIf.env.lookUp(pfcIf.loc))==0
                                               && cap1.env.lookUpmem(name)==pfcIf.env.lookUpmem(pfcIf.loc))) {
                                              
                                            parent.body.process.addElement(processIf);
                                    
                                            if (cap1.param.size() == pfcIf.param.size() && (pfcIf.cond == null || pfcIf.cond.evalExp(ROOT, pfcIf)==true)){
                                                parent.body.process.removeElement(processIf);
                                                return 1;
                                            }
                                           
                                            parent.body.process.removeElement(processIf);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
           case 13:

               Enum.RULE = "sibling to sibling: ";

               if (parent!=null) {

                   // Any sibling may serve as the partner. Partner heads are 20, or 17 whose loc
                   // resolves to this ambient's name.
                   for (i=0; i<parent.body.childAmb.size(); i++) {   //sibling in parent

                       Ambient s2 = (Ambient)parent.body.childAmb.elementAt(i);

                       if (s2 != this) {

                           for (j = 0; j < s2.body.process.size(); j++) {

                                Vector s2pi = (Vector)s2.body.process.elementAt(j);

                                if (s2pi.size()>0) {

                                    Capability sfc = (Capability)s2pi.elementAt(0);

                                    if (sfc.capType == 20 ||

                                       (sfc.capType == 17 &&
                                        cap1.env.lookUp(name).compareTo(sfc.env.lookUp(sfc.loc))==0
                                        && cap1.env.lookUpmem(name)==sfc.env.lookUpmem(sfc.loc))) {

                                        if (cap1.param.size()==sfc.param.size() &&  (sfc.cond == null || sfc.cond.evalExp(ROOT, sfc)==true))
                                            return 1;
                                    }

                                    else if ( sfc.capType == 23) {
 
                                        for(k=0; k<sfc.block1.process.size(); k++){

                                            Vector processIf = (Vector)sfc.block1.process.elementAt(k);

                                            if(processIf.size()>0){
                                
                                                Capability sfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                                if (sfcIf.capType == 20 ||

                                                   (sfcIf.capType == 17 &&
                                                    cap1.env.lookUp(name).compareTo(sfcIf.env.lookUp(sfcIf.loc))==0
                                                    && cap1.env.lookUpmem(name)==sfcIf.env.lookUpmem(sfcIf.loc))) {
                                              
                                                    s2.body.process.addElement(processIf);
                                    
                                                    if (cap1.param.size() == sfcIf.param.size() && (sfcIf.cond == null || sfcIf.cond.evalExp(ROOT, sfcIf)==true)){
                                                        s2.body.process.removeElement(processIf);
                                                        return 1;
                                                    }
                                           
                                                    s2.body.process.removeElement(processIf);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 20:

                Enum.RULE = "sibling to sibling: ";

                // Any sibling may serve as the partner. Partner heads are 13, or 10 whose loc
                // resolves to this ambient's name.
                if (parent != null) {

                    for (i=0; i<parent.body.childAmb.size(); i++) {

                        Ambient sibling = (Ambient)parent.body.childAmb.elementAt(i);//sibling amb
                
                        if(sibling != this){

                            for (j = 0; j < sibling.body.process.size(); j++) {

                                Vector sibProc = (Vector)sibling.body.process.elementAt(j);

                                if (sibProc.size()>0) { 

                                    Capability sfc = (Capability)sibProc.elementAt(0);

                                    if (sfc.capType == 13 ||

                                       (sfc.capType == 10 &&
                                        cap1.env.lookUp(name).compareTo(sfc.env.lookUp(sfc.loc))==0
                                        && cap1.env.lookUpmem(name)==sfc.env.lookUpmem(sfc.loc))) {

                                        if (cap1.param.size() == sfc.param.size() && (sfc.cond == null || sfc.cond.evalExp(ROOT, sfc)==true) )
                                            return 1;
                                     }

                                     else if (sfc.capType == 23) {

                                        for(k=0; k<sfc.block1.process.size(); k++){

                                            Vector processIf = (Vector)sfc.block1.process.elementAt(k);

                                            if(processIf.size()>0){
                                 
                                                Capability sfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                                if ( sfcIf.capType == 13 ||

                                                    (sfcIf.capType == 10 &&
                                                     cap1.env.lookUp(name).compareTo(sfcIf.env.lookUp(sfcIf.loc))==0
                                                     && cap1.env.lookUpmem(name)==sfcIf.env.lookUpmem(sfcIf.loc))) {
                                              
                                                     sibling.body.process.addElement(processIf);
                                    
                                                     if (cap1.param.size() == sfcIf.param.size() && (sfcIf.cond == null || sfcIf.cond.evalExp(ROOT, sfcIf)==true)){
                                                         sibling.body.process.removeElement(processIf);
                                                         return 1;
                                                     }
                                           
                                                     sibling.body.process.removeElement(processIf);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
          case 17:

                    Enum.RULE = "sibling to sibling: ";

                    if (parent != null) {

                         for (i=0; i<parent.body.childAmb.size(); i++) {

                            Ambient sibpi = (Ambient)parent.body.childAmb.elementAt(i);//sibling pi

                            // cap1.loc must name a sibling other than this one. Partner heads are
                            // 13, or 10 whose loc resolves to this ambient's name.
                            if (sibpi != this && sibpi.env.lookUp(sibpi.name).compareTo
                                (cap1.env.lookUp(cap1.loc))==0 && sibpi.env.lookUpmem
                                (sibpi.name)==cap1.env.lookUpmem(cap1.loc)) {

                            for (j = 0; j < sibpi.body.process.size(); j++) {

                                Vector spiProc = (Vector)sibpi.body.process.elementAt(j);

                                if (spiProc.size()>0) {

                                    Capability sfc = (Capability)spiProc.elementAt(0);

                                    if ( sfc.capType == 13 ||
                                         
                                         (sfc.capType == 10 &&
                                          cap1.env.lookUp(name).compareTo(sfc.env.lookUp(sfc.loc))==0
                                          && cap1.env.lookUpmem(name)==sfc.env.lookUpmem(sfc.loc))) {

                                          if (cap1.param.size() == sfc.param.size() && (sfc.cond == null || sfc.cond.evalExp(ROOT, sfc)==true))
                                             return 1;
                                    }

                                    else if (sfc.capType == 23) {

                                        for(k=0; k<sfc.block1.process.size(); k++){

                                            Vector processIf = (Vector)sfc.block1.process.elementAt(k);

                                            if(processIf.size()>0){
                                
                                                Capability sfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                                if ( sfcIf.capType == 13 ||

                                                   (sfcIf.capType == 10 &&
                                                    cap1.env.lookUp(name).compareTo(sfcIf.env.lookUp(sfcIf.loc))==0
                                                    && cap1.env.lookUpmem(name)==sfcIf.env.lookUpmem(sfcIf.loc))) {
                                              
                                                    sibpi.body.process.addElement(processIf);
                                    
                                                    if (cap1.param.size() == sfcIf.param.size() && (sfcIf.cond == null || sfcIf.cond.evalExp(ROOT, sfcIf)==true)){
                                                        sibpi.body.process.removeElement(processIf);
                                                        return 1;
                                                    }
                                           
                                                    sibpi.body.process.removeElement(processIf);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            }
                        }
                    }
                    break;
           case 26:

                Enum.RULE = "delete ambient ";

                for (i=0; i<body.childAmb.size(); i++) {

                    Ambient pi = (Ambient)body.childAmb.elementAt(i);

                    // A child matches only if its name equals cap1.name and its body is completely
                    // empty, with no processes, child ambients or abstractions. A child still
                    // holding even one element keeps this capability blocked.
                    if (pi.env.lookUp(pi.name).compareTo(cap1.env.lookUp(cap1.name))==0 
                        && pi.body.process.size()==0 && pi.body.childAmb.size()==0 &&  
                        pi.body.abs.size() ==0) {

                        if (pi.env.lookUpmem(pi.name)==cap1.env.lookUpmem(cap1.name))
                            return 1;
                    }
                }
                break;
           case 27:

                Enum.RULE = " moves into ambient ";

                if (parent != null) {

                    for (i=0; i<parent.body.childAmb.size(); i++) {

                        Ambient sibling= (Ambient)parent.body.childAmb.elementAt(i);

                        // The target comes from cap1.name, not cap1.loc, and must be a sibling
                        // other than this ambient. No partner capability is needed inside it.
                        if (sibling != this && sibling.env.lookUp(sibling.name).compareTo
                            (cap1.env.lookUp(cap1.name))==0 && sibling.env.lookUpmem
                            (sibling.name)==cap1.env.lookUpmem(cap1.name)) {

                            return 1;
                       }
                    }
                }
                break;
            case 28:  //needs a grandparent to move into

                Enum.RULE = "moves out of ambient";

                // Both a parent and a grandparent must exist. An ambient whose parent has no
                // parent cannot take this step.
                if (parent != null && parent.parent!=null) 
                    return 1;
                             
                break;
          case 25:

                // Always executable. No partner, location or condition is checked here.
                return 1;

            case 7:

                Enum.RULE = "";

                // The abstraction is looked up in this ambient's own abs. The same continuation
                // rules as the other call cases apply.
                for (i=0; i<body.abs.size(); i++) {

                    Abstraction abs = (Abstraction)body.abs.elementAt(i);

                    if ( abs.env.lookUp(abs.name).compareTo(cap1.env.lookUp(cap1.name))==0 &&
                         abs.env.lookUpmem(abs.name)==cap1.env.lookUpmem(cap1.name)){

                        if (p.size() > 1 && abs.body.process.size() + 
                            abs.body.childAmb.size() + 
                            abs.body.abs.size() > 1) {

                                System.out.print("\nERROR: a call to the prcess abstraction  " +
                                cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                "This process abstraction contains parallel components or an ambient.\n");
                                System.exit(1);
                        }

                        else if (p.size() > 1 && abs.body.process.size() == 1 &&
                                  ((Capability)((Vector)abs.body.process.elementAt(0)).elementAt(0)).
                                  capType == 25 &&
                                  (((Capability)((Vector)abs.body.process.elementAt(0)).elementAt(0)).
                                  block1.process.size() + 
                                  ((Capability)((Vector)abs.body.process.elementAt(0)).elementAt(0)).
                                  block1.childAmb.size() + 
                                  ((Capability)((Vector)abs.body.process.elementAt(0)).elementAt(0)).
                                  block1.abs.size()) > 1) {

                                      System.out.print("\nERROR: a call to the prcess abstraction  " +
                                      cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                      "This process abstraction contains parallel components or an ambient.\n");
                                      
                                      System.exit(1);
                         }

                         else if (cap1.param.size() == abs.param.size())
                             return 1;
                    }
                }
                break;
          case 44:

               int found =0;        //set when something carries the label

                // Executable only while at least one process head, child ambient or abstraction
                // directly in this ambient carries a label whose looked-up text equals that of
                // cap1.name. Unlike the name tests, lookUpmem is not compared here.
                Enum.RULE = "kill all processes labelled ";

                for (j=0; j<body.process.size(); j++) {

                    Vector rc = (Vector)body.process.elementAt(j);

                    // Empty processes are skipped rather than read.
                    if (rc.size() != 0) {
                        Capability pf = (Capability)rc.elementAt(0);
                        if (pf.labelName != null) {
                            if (pf.env.lookUp(pf.labelName).compareTo(cap1.env.lookUp(cap1.name))==0) {
                                found=1;
                                // This ends the first loop. The next two loops test found in their
                                // conditions, so they are skipped once a label has been found.
                                break;
                            }
                       }
                   }
               }

               for (j=0; j<body.childAmb.size()&&found==0; j++) {

                   Ambient amb = (Ambient)body.childAmb.elementAt(j);
                   if (amb.labelName != null) {
                       if(amb.env.lookUp(amb.labelName).compareTo(cap1.env.lookUp(cap1.name))==0) {          //check labelName
                           found=1;
                           break;
                       }
                  }
              }

               for (j=0; j<body.abs.size()&&found==0; j++) {

                   Abstraction abs = (Abstraction)body.abs.elementAt(j);
                   if (abs.labelName != null) {
                       if(abs.env.lookUp(abs.labelName).compareTo(cap1.env.lookUp(cap1.name))==0) {          //check labelName
                           found=1;
                           break;
                       }
                  }
              }

               if (found==1){

                   return 1;
               }
                    
               break;
          case 22:

               if (!cap1.locked.val)       //executable while its lock is not set
                   return 1;

               break;
         case 43:

               return 1;

         case 52:

               return 1;

         // Like 0, 25, 43 and 52, type 72 is reported executable without any check. calExecutable
         // strips a head of 72 itself rather than listing it.
         case 72:
               return 1;    
         case 73:

                return 1;
         // Any type without a case, 23 and 42 among them, yields 0 from this method.
         default:
                break;
       }

       return 0;

    }

    /**
     * Appends a ProcHead to the shared procList for every process of this ambient that can run
     * now. Only this ambient's own processes are scanned; child ambients are not visited. Nothing
     * here removes entries from procList.
     */
    void calExecutable() {

        int i, j;

        body.cleanUp();

        for(i=0; i<body.process.size(); i++){

            Vector autoProc = (Vector)body.process.elementAt(i);
            // Each process must hold at least one capability at this point, because the head is
            // read without a size check.
            Capability autoCap = (Capability)autoProc.elementAt(0);

            // A head of type 42 for which find(0) holds is listed directly, without testing its
            // condition and without calling isExecutable.
            if (autoCap.capType == 42 && autoCap.find(0)){

                ProcHead p1 = new ProcHead(this,autoProc);
                procList.addElement(p1);
            }
            else if( autoCap.cond == null || autoCap.cond.evalExp(ROOT, autoCap)==true){

               // Heads whose condition is false are skipped on this pass. A head of type 72 whose
               // condition holds is removed in place instead of being listed, so this process is
               // not listed on this pass. The removal changes autoProc, not body.process, so the
               // index i stays valid.
               if(autoCap.capType == 72) {

                   autoProc.removeElementAt(0);
               }
              else if(autoCap.capType == 23) {

               //each branch is put in the place of the whole process while it is checked
                   int brFound = 0;
                   // This is the slot of the whole if-process. Each branch is tried by standing in
                   // this slot. While a branch is checked, the if-process is absent from
                   // body.process, so its own other branches cannot serve as the local partner in
                   // case 14 or 21.
                   int idx = body.process.indexOf(autoProc);
                   for (j=0; j<autoCap.block1.process.size();j++){

                       Vector branchProc = (Vector)autoCap.block1.process.elementAt(j);

                       if (branchProc.size()>0){

                           Capability branchCap = (Capability)branchProc.elementAt(0);

                           body.process.setElementAt(branchProc,idx);

                            // A branch counts only if its head is executable and its own condition
                            // holds. The first such branch in block1 order wins, and the remaining
                            // branches are not tried.
                            if (isExecutable(branchProc)==1) {

                                if(branchCap.cond == null || branchCap.cond.evalExp(ROOT, branchCap)==true){   // see which branch

                                     // The whole if-process is put back before it is listed, so
                                     // the ProcHead refers to autoProc and not to the chosen
                                     // branch.
                                     body.process.setElementAt(autoProc,idx);

                                     ProcHead p1 = new ProcHead(this,autoProc);
                                     procList.addElement(p1);

                                     brFound = 1;
                                     break;
                                }
                            }
                        }
                    }
                    if(brFound == 0){

                        // When no branch can run, the process is still listed if an else block
                        // exists with at least one process, child ambient or abstraction. A null
                        // or empty block2 leaves the process out.
                        if (autoCap.block2 != null && (autoCap.block2.process.size()>0|| autoCap.block2.childAmb.size() >0 || autoCap.block2.abs.size()>0)) {//there has else block
                      
                            body.process.setElementAt(autoProc,idx);
                            ProcHead p1 = new ProcHead(this,autoProc);
                            procList.addElement(p1);
                        }
                    }

                    // Restores the slot on every path, including when block1 has no non-empty
                    // branch or none matched.
                    body.process.setElementAt(autoProc,idx);
                }
                else {
                    // Any other head is judged on the whole process by isExecutable.
                    if(isExecutable(autoProc)==1) {

                        ProcHead p1 = new ProcHead(this,autoProc);
                        procList.addElement(p1);
                    }    
                }
            }
       }
    }


}
