/*
 * A generic ORMLite row that links a parent to a child entity, where the child is addressed by
 * type and server id within a scope. The child is looked up through DatabaseModule by type, id and
 * scope, while each subclass supplies the parent through getParent. The static resolve helpers
 * turn links into children, or a child into its parents by querying the link table for the child's
 * server id. Both fill a new list only when the given list is null, so a list that is already
 * filled is returned untouched.
 */
package com.brinovo.android.backspin.common.model;

import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class Link<TParent extends Scoped, TChild extends BaseEntity & Scoped> extends BaseEntity implements Scoped
{
    /**
     * A local row id, stored in the "id" column and separate from mChildId, which is what JSON
     * "id" maps to.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    protected int mId;

    @SerializedName("id")
    @DatabaseField(columnName = "childId", uniqueCombo = true)
    protected String mChildId;

    @SerializedName("type")
    @DatabaseField(columnName = "childType", uniqueCombo = true)
    protected String mChildType;

    @SerializedName("scopeId")
    @DatabaseField(columnName = "scopeId", uniqueCombo = true)
    protected int mScopeId;

    public int getId()
    {
        return mId;
    }

    @Override
    public String getServerId()
    {
        return mChildId;
    }

    public String getChildType()
    {
        return mChildType;
    }

    @Override
    public int getScopeId()
    {
        return mScopeId;
    }

    @Override
    public void setScopeId(int scopeId)
    {
        mScopeId = scopeId;
    }

    /**
     * Queries the child's table by type, matching the server id and scope.
     */
    public TChild getChild()
    {
        List<TChild> entities = DatabaseModule.getInstance().getForEq(mChildType, "id", mChildId, mScopeId);

        // only the first matching entity is of interest
        for (TChild entity : entities)
        {
            // Returns the first entity the query yields. An empty result falls through to null.
            return entity;
        }

        return null;
    }

    /**
     * Only the parent's scope id is copied; the parent object itself is not stored.
     */
    public void setParent(TParent parent)
    {
        mScopeId = parent.getScopeId();
    }

    public abstract TParent getParent();

    public static <TParent extends Scoped, TChild extends BaseEntity & Scoped, TLink extends Link<TParent, TChild>>
    List<TChild> resolve(Collection<TLink> links, List<TChild> children)
    {
        // A non-null list is returned as is. For three links where one child is no longer found,
        // the new list holds two children.
        if (children == null)
        {
            children = new ArrayList<>();

            for (TLink link : links)
            {
                TChild child = link.getChild();

                if (child != null)
                {
                    children.add(child);
                }
            }
        }

        return children;
    }

    public static <TParent extends Scoped, TChild extends BaseEntity & Scoped, TLink extends Link<TParent, TChild>>
    List<TParent> resolve(Class<TLink> linkClass, TChild child, List<TParent> parents)
    {
        if (parents == null)
        {
            parents = new ArrayList<>();

            // Matches links only on childId, not on child type or scope, so links from every scope
            // with that server id yield parents.
            for (TLink link : DatabaseModule.getInstance()
                                            .getEntityEntry(linkClass)
                                            .getDao()
                                            .queryForEq("childId", child.getServerId()))
            {
                parents.add(link.getParent());
            }
        }

        return parents;
    }
}
