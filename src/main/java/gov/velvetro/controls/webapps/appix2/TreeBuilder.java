/*
 * Builds a DOM element describing directories, applications and their programs for one user, from
 * rows returned by a database function on the "adbs" server. buildTree is synchronized and makes a
 * fresh instance per call; every instance creates its Document from one shared static builder.
 * getTree reads an optional command mask, loads directory names in list modes, and calls
 * appendNodes once or twice depending on the mode. appendNodes feeds each row to addNode, which
 * fills nodeMap and nodeList, then either nests the nodes by parent or appends them flat. Both
 * collections are cleared before and after each appendNodes call.
 */
package gov.velvetro.controls.webapps.appix2;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TreeBuilder {
    /**
     * A failure to create the builder throws during class initialisation, so the class cannot be
     * used at all.
     */
    private final static DocumentBuilder builder;
    static{
        try{
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware( false); 
            factory.setValidating( true);
            builder=factory.newDocumentBuilder(); 
        }catch(Throwable t){
            throw new RuntimeException( "Can not instantiate XML parser",t);
        }
    } 
    
    private final static String SQL0="SELECT p1.value FROM appdb.jsmith.af_properties p1 "+
                                     "WHERE p1.name=\"appix.start.mask\"    "+
                                     "AND p1.app_class=\"$APPIX-CONFIG$\" ";
    private final static String SQL2="EXEC appdb.jsmith.af_apptree {0},{1},{2},{3},{4}";
    private final static String SQL3="EXEC appdb.jsmith.af_get_dirnames null";
    
    /**
     * The $q$ delimiters quote the string literals in these queries.
     */
    private final static String SQL0_P="SELECT p1.value FROM jsmith.af_properties p1 "+
                           "WHERE p1.name=$q$appix.start.mask$q$    "+
                           "AND p1.app_class=$q$$APPIX-CONFIG$$q$ ";
    /**
     * The five slots are the quoted user, a tree flag, a search mask, a history mask and an ad
     * flag; MessageFormat writes a null argument as the text null, which the query sees as SQL
     * null.
     */
    private final static String SQL2_P="SELECT * FROM jsmith.af_apptree ( {0},{1},{2},{3},{4} )";
    private final static String SQL3_P="SELECT * FROM jsmith.af_get_dirnames ( null) ";
    
    
        
    /**
     * TREE nests nodes under their directories; SEARCH and HIST_ADV produce flat lists.
     */
    public static final int TREE=0,SEARCH=1,HIST_ADV=2;

    public static synchronized Element buildTree(URLConverter urlc, String user, 
        int queryMode, String mask) throws Exception{
        
        TreeBuilder tb = new TreeBuilder(urlc);
        return tb.getTree(user,queryMode,mask);    
    }

    /**
     * Keyed by node_id, so several rows for one node merge into a single element.
     */
    private final Document doc=builder.newDocument();
    private final Map nodeMap = new HashMap();
    /**
     * Maps directory ids to names; it is filled only in list modes, and whether it is empty
     * decides between parent_id and parent_dir in addNode.
     */
    private final Map nodeNames = new HashMap();
    private final List nodeList = new ArrayList();
    
    private final URLConverter urlc;
    
    /**
     * Built from the stored start mask; when it stays null, programs get no cmd attribute.
     */
    private MessageFormat cmdFormat=null;
    private MessageFormat cmdFormat2=null;
    
    private TreeBuilder( URLConverter urlc){
        this.urlc=urlc;
    }

    private Element getTree( String user, int queryMode, String mask) throws Exception{
        
        nodeNames.clear();
        // The user is quoted once here and then passed into every appendNodes query.
        String quser = DbServer.PQLQuote(user);
        
        Element root = doc.createElement("appix");
        root.setAttribute("type",queryMode==TREE?"tree":"list");
        if (user != null) root.setAttribute("user",user);
        if( queryMode==SEARCH && mask!=null) root.setAttribute("search", mask);
        
        System.out.println("TreeBuilder: sql ="+SQL0_P);
        CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(SQL0_P);

        
        // Only the first row of the mask query is used.
        if( rs.next()){
            String cmdMask=rs.getString(1);
            if( cmdMask!=null){
            // named placeholders to MessageFormat arguments
                cmdMask=cmdMask.replaceAll("[{]node_id[}]","{0}");
                cmdMask=cmdMask.replaceAll("[{]app_id[}]","{1}");
                cmdMask=cmdMask.replaceAll("[{]prg_id[}]","{2}");
                cmdFormat=new MessageFormat(cmdMask);     
            }
        }

        
        if( queryMode!=TREE){
            System.out.println("TreeBuilder: sql ="+SQL3_P);
            rs=DbServer.getDbServer("adbs").executeQuery(SQL3_P);

            // The null key also makes the map non-empty, so addNode writes parent_dir in list
            // modes even if the name query returns no rows.
            nodeNames.put(null,"/");
            while( rs.next()) nodeNames.put( rs.getString(1),rs.getString(2));
        }
        
        switch(queryMode){
        case TREE:
            // Flag '1' asks for the full tree for the user; the mask slots stay null.
            appendNodes(new Object[]{quser,"'1'",null,null,null},true,root);
            break;
            
        case SEARCH:         
            appendNodes(new Object[]{quser,"'0'",DbServer.PQLQuote(mask),null,null},false,root);
            break;
            
        case HIST_ADV:       
            Element node = doc.createElement("history");
            root.appendChild(node);
            // The mask fills the fourth slot here; a second query with the ad flag fills a sibling
            // "ad" element, and each call starts with fresh maps.
            appendNodes(new Object[]{quser,"'0'",null,DbServer.PQLQuote(mask),null},false,node);
            
            node = doc.createElement("ad");
            root.appendChild(node);
            appendNodes(new Object[]{quser,"'0'",null,null,"'1'"},false,node);
            break;
            
        default:
            throw new Exception("Unknown query mode");
        }
        
        return root;
    }
    
    private void addNode( String node_id, String parent_id, String app_id, String prg_id, String name,
        String help, String description, String owner_id, String owner_name, String code, String icon, String newWindow, String writable, String local)
    {
        // A node_id already seen reuses its element, so one app collects every program row
        // returned for it.
        Element node = (Element)nodeMap.get(node_id);

        if( node==null){
            // A null app_id marks the row as a directory.
            if( app_id==null){
                node = doc.createElement("dir");
            }else{
                node = doc.createElement("app");
                node.setAttribute("id",app_id);
                if( help!=null) node.setAttribute("help_url",help);

                Element owner = doc.createElement("keeper");
                owner.setAttribute("id",owner_id);
                owner.setAttribute("name",owner_name);
                node.appendChild(owner);
            }

            node.setAttribute("node_id",node_id);
            if (parent_id != null) {
                // In TREE mode the raw parent_id is kept so appendNodes can nest the node;
                // otherwise it is replaced by the parent's name, or "Unknown" when the id is not
                // listed.
                if (nodeNames.isEmpty()) {
                    node.setAttribute("parent_id",parent_id);
                } else {
                    String parentDir = (String) nodeNames.get(parent_id);
                    if (parentDir == null) parentDir = "Unknown";
                    node.setAttribute("parent_dir",parentDir);
                }
            }

            node.setAttribute("name",name);

            nodeMap.put(node_id,node);
            nodeList.add(node);
        }
       
        // A program child is added only when the row carries both an app id and a program id.
        if( app_id!=null && prg_id!=null){
            // icon: consistency with user permissions 
            
            if(icon!=null && !"1".equals(writable)) icon=icon.replaceAll("\\x2E","-RO.");
            
            Element prg = doc.createElement("program");
            prg.setAttribute("id",prg_id);
            prg.setAttribute("code",code);
            prg.setAttribute("icon_url",urlc.convert(icon));
            prg.setAttribute("new_window",newWindow);
            prg.setAttribute("writable",writable);
            prg.setAttribute("web",local);

            if( cmdFormat!=null){    
                // Fills the mask's {0}, {1} and {2} with this row's node, app and program ids.
                String cmd = cmdFormat.format(new Object[]{node_id,app_id,prg_id});
                prg.setAttribute("cmd",urlc.convert(cmd));
            }
            
            node.appendChild(prg);

            // The description becomes the program element's text content.
            if( description!=null) prg.appendChild(doc.createTextNode(description));
        }
    }
    
    
    /**
     * Prunes directory descendants that have no child nodes after their own pruning, then reports
     * whether node still has children; a null node gives false. Removals are collected first
     * because the NodeList from getElementsByTagName is live.
     */
    private boolean hasValidChildren( Element node){
        Set rq= new HashSet();
        
        if( node==null) return false;
        
        NodeList list = node.getElementsByTagName("dir");
        int l=list.getLength();
        
        for(int i=0; i<l; i++){
            Element node2=(Element)list.item(i);
            if( !hasValidChildren(node2)) rq.add(node2);
        }
        
        for( Iterator it=rq.iterator(); it.hasNext(); ){
            Element node2=(Element)it.next();
            if( node2==null) continue;
            node.removeChild(node2);
        }      
        return node.hasChildNodes();
    }
    
    private void appendNodes(Object[] args, boolean isTree, Element parent) throws Exception{
        
        // Clearing here matters because HIST_ADV calls this method twice on one instance.
        nodeMap.clear();
        nodeList.clear();
       
        try{
        
        // Result columns 1 to 14 map in order onto addNode's parameters.
        CachedResultSet rs=DbServer.getDbServer("adbs").executeQuery(MessageFormat.format(SQL2_P,args));
        System.out.println("TreeBuilder: sql ="+MessageFormat.format(SQL2_P,args));
        
        while( rs.next()){
            addNode(rs.getString(1),rs.getString(2),rs.getString(3),rs.getString(4),
                    rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),
                    rs.getString(9),rs.getString(10),rs.getString(11),rs.getString(12),rs.getString(13),rs.getString(14) );
        }
        
        // Directories are attached in a first pass and apps in a second, so under each parent the
        // apps follow the sibling directories; a node whose parent is not in this result goes
        // under parent.
        if(isTree){
            for ( Iterator it=nodeList.iterator(); it.hasNext(); ){
                Element node = (Element)it.next();
                if( "dir".equals(node.getTagName())){
                    Element node2 = null;
                    if( node.hasAttribute("parent_id"))
                        node2 = (Element)nodeMap.get(node.getAttribute("parent_id"));
                    if( node2==null) node2=parent;
                    node2.appendChild(node);
                }
            }
            
        for ( Iterator it=nodeList.iterator(); it.hasNext(); ){
                Element node = (Element)it.next();
                if( "app".equals(node.getTagName())){
                    Element node2 = null;
                    if( node.hasAttribute("parent_id"))
                        node2 = (Element)nodeMap.get(node.getAttribute("parent_id"));
                    if( node2==null) node2=parent;
                    node2.appendChild(node);
                }
            }
            // Empty directories are removed from the finished tree; the return value is not needed
            // here.
            hasValidChildren(parent);
        }else{        
            // List modes keep the row order without nesting.
            for( Iterator it=nodeList.iterator(); it.hasNext(); ){
                 parent.appendChild((Element)it.next());
            }
        }
        
        }finally{
            // The maps are cleared even when the query or node building fails.
            nodeMap.clear();
            nodeList.clear();
        }
    }
}
