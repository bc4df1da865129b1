/*
 * Bookmarks a page, and optionally an item inside it, by page name and item id; TOP_PAGE as the id
 * means the page as a whole. It can be built from text, from a PageItem by walking up to its root,
 * or from a name and id. toString writes back the same text form that the text constructor reads.
 */
package gov.velvetro.controls.applications.jpp.history;

import gov.velvetro.controls.applications.jpp.index.IndexItem;
import gov.velvetro.controls.applications.jpp.index.PageItem;
import gov.velvetro.controls.applications.jpp.swing.RenderablePage;

import java.util.StringTokenizer;

/**
 * Закладка на страницу и, возможно, на элемент внутри неё
 */
public class ItemBookmark
    implements RenderablePage
{
    public static final long TOP_PAGE = Long.MIN_VALUE;

    private String pageName = null;
    private String pageTitle = null;

    private long lastId = TOP_PAGE;

    public ItemBookmark(String text)
        throws Exception
    {
        super();

        try
        {
            int state = 0;

            // Tokens split on ';' or '|' and are trimmed and upper-cased. The first token is the
            // page name, and a following token starting with '#' gives the id. The last token, if
            // nothing else consumed it, becomes the title. For "pg;#5;Temp" this gives PG, 5 and
            // TEMP; for "pg;Temp" it gives PG with the title TEMP and no id.
            StringTokenizer t = new StringTokenizer(text, ";|");
            while(t.hasMoreTokens())
            {
                String s = t.nextToken().trim().toUpperCase();

                boolean bConsumed = false;

                switch(state)
                {
                case 0:
                    pageName = s;
                    state = 1;
                    bConsumed = true;
                    break;

                case 1:
                    if(s.startsWith("#"))
                    {
                        lastId = Long.parseLong(s.substring(1));
                        state = 2;
                        bConsumed = true;
                    }
                    break;
                }

                if(!t.hasMoreTokens() && !bConsumed)
                {
                    /* Последний неразобранный токен - заголовок */
                    pageTitle = s;
                    state = 3;
                }
            }

            if(pageName == null)
            {
                throw new Exception();
            }

        }
        catch(Exception e)
        {
            // Every failure, whether a bad id number or no tokens at all, is reported as one
            // exception that includes the input text.
            throw new Exception("Wrong bookmark `" + text + "`");
        }
    }

    public ItemBookmark(PageItem item)
    {
        super();

        /* Позиция внутри страницы */
        lastId = item.getId();
        pageTitle = item.getTitle();

        /* Определяет имя страницы */
        IndexItem i = item;
        // Climbs parent links to the root, which is cast to PageItem and supplies the page name.
        for(; ;)
        {
            if(i.getParent() == null)
            {
                /* Корневой элемент - сама страница */
                pageName = ((PageItem)i).getName();
                break;
            }

            i = i.getParent();
        }
    }

    public ItemBookmark(String name, long id)
    {
        super();
        pageName = name;
        lastId = id;
        pageTitle = null;
    }

    @Override
    public String getName()
    {
        return pageName;
    }

    @Override
    public String getTitle()
    {
        return pageTitle;
    }

    public long getLastId()
    {
        return lastId;
    }

    @Override
    public boolean isLastPage()
    {
        return lastId != TOP_PAGE;
    }

    @Override
    public String toString()
    {
        StringBuffer res = new StringBuffer();

        res.append(pageName);
        if(isLastPage())
        {
            res.append(";");
            res.append("#");
            res.append(Long.toString(lastId));
        }
        if(pageTitle != null)
        {
            res.append(";");
            res.append(pageTitle);
        }

        return res.toString();
    }

    public boolean isSame(ItemBookmark bookmark)
    {
        if(!bookmark.pageName.equals(pageName))
        {
            return false;
        }
        // Ids are compared only when both bookmarks point inside the page; a page-level bookmark
        // matches any bookmark with the same page name.
        if(isLastPage() && bookmark.isLastPage())
        {
            return bookmark.lastId == lastId;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        return (int)lastId;
    }
}
