package gov.velvetro.controls.applications.jpp.index;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * A node of the index tree. Each child keeps a link to its parent and its position in the parent's
 * list.
 */
public abstract class IndexItem
    implements Cloneable
{
    /** Список дочерних элементов */
    private ArrayList<IndexItem> items = new ArrayList<>();

    /** Ссылка на родительский элемент */
    private IndexItem parent = null;

    /** Индекс в списке дочерних элементов */
    private int index = -1;

    /** Задаёт свойства элемента из атрибутов XML */
    public abstract void setAttributes(Attributes atts)
        throws Exception;

    public Object clone()
        throws CloneNotSupportedException
    {
        IndexItem newItem = (IndexItem)super.clone();

        // The copy points at the same parent but is not in that parent's list. The cloned children
        // are re-parented to the copy by add.
        newItem.parent = this.parent;

        /* Создаёт новый список и наполняет его клонированными объектами */
        newItem.items = new ArrayList<>();

        for(int i = 0, count = getCount(); i < count; i++)
        {
            newItem.add((IndexItem)getItem(i).clone());
        }

        return newItem;
    }

    /** Добавляет элемент в конец списка */
    public void add(IndexItem item)
    {
        items.add(item);
        item.parent = this;
        // The index is fixed at append time. substitute and replace keep the list size, so sibling
        // indices stay valid.
        item.index = items.size() - 1;
    }

    /** Возвращает количество дочерних элементов */
    public int getCount()
    {
        return items.size();
    }

    /** Возвращает родительский элемент */
    public IndexItem getParent()
    {
        return parent;
    }

    /** Возвращает индекс в списке дочерних элементов */
    public int getIndex()
    {
        return index;
    }

    /** Возвращает дочерний элемент с указанным индексом */
    public IndexItem getItem(int i)
    {
        return items.get(i);
    }

    /** Ставит этот элемент на место указанного, указанный отсоединяется */
    public void substitute(IndexItem item)
    {
        // Nothing is done for a root item.
        if(item.parent == null)
        {
            /* Заменяемый элемент не имеет родителя */
            return;
        }

        /* Подчищает за собой */
        item.parent.items.remove(item.index);

        /* Перемещает этот объект вместо того, который указан */
        item.parent.items.add(item.index, this);

        /* Устанавливает указатели */
        parent = item.parent;
        index = item.index;

        /* Отсоединяет указанный элемент и очищает его список */
        item.parent = null;
        // The detached item loses its children, but they still point at it as parent.
        item.items.clear();
    }

    /** Заменяет элемент в позиции на указанный */
    public void replace(int i, IndexItem item)
    {
        getItem(i).parent = null;

        items.remove(i);
        items.add(i, item);

        item.parent = this;
        item.index = i;
    }

    /** Возвращает путь от корня до этого элемента */
    public IndexItem[] getPath()
    {
        ArrayList<IndexItem> list = new ArrayList<>();

        for(IndexItem i = this; i != null; i = i.getParent())
        {
            // Inserting at the front puts the root first and this item last.
            list.add(0, i);
        }

        return list.toArray(new IndexItem[0]);
    }
}
