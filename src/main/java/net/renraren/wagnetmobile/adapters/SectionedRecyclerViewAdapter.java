/*
 * Flattens grouped data into one RecyclerView position list in which each group is a header row
 * followed by its children. getItemCount asks the subclass for group and child counts and rebuilds
 * mItemMapping, giving each position a pair of group index and child index plus one, with 0
 * marking the header. onBindViewHolder, getItemViewType and the position helpers only read that
 * mapping, so they depend on getItemCount having run after the data last changed. Subclasses
 * supply counts, view types and binding for headers and children separately.
 */
package net.renraren.wagnetmobile.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class SectionedRecyclerViewAdapter extends RecyclerView.Adapter
{
    private int mGroupCount;
    private int [] mChildrenCounts;

    /**
     * Each entry is {group, child + 1}. For example, two groups with 2 and 0 children map to
     * [0,0], [0,1], [0,2], [1,0].
     */
    public ArrayList<int[]> mItemMapping  = new ArrayList<>(  );

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract Object getGroup(int groupPosition);

    public abstract Object getChild(int groupPosition, int childPosition);

    public abstract long getGroupId(int groupPosition);

    public abstract long getChildId(int groupPosition, int childPosition);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public abstract int getGroupItemViewType(int groupPosition);
    public abstract int getChildItemViewType(int groupPosition, int childPosition);

    public abstract void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition);
    public abstract void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int[] groupChild = mItemMapping.get(position);

        final int groupPosition = groupChild[0];
        final int childPosition = groupChild[1];

        boolean isGroup = childPosition == 0;
        if (isGroup)
        {
            onBindGroupViewHolder(holder, groupPosition);
        }
        else
        {
            // Subtracting one turns the stored index back into the zero-based child position the
            // subclass expects.
            onBindChildViewHolder(holder, groupPosition, childPosition-1);
        }
    }

    @Override
    public int getItemCount()
    {
        int itemCount = 0;

        mGroupCount = getGroupCount();
        // Child counts are cached so the second loop uses the same counts that produced itemCount,
        // even if the subclass's data changes in between.
        mChildrenCounts = new int[mGroupCount];

        for (int i=0; i<mGroupCount; ++i)
        {
            final int childrenCount = getChildrenCount(i);

            mChildrenCounts[i] = childrenCount;
            // A group with no children still adds 1, so its header is always shown.
            itemCount += childrenCount+1;  // +1 for header
        }

        mItemMapping = new ArrayList<int[]>(itemCount);

        for (int i=0; i<mGroupCount; ++i)
        {
            for (int k=0; k<=mChildrenCounts[i]; ++k)
            {
                final int[] groupChild = {i,k};  // group index, then child index + 1 (0 is the header)
                mItemMapping.add(groupChild);
            }
        }

        return itemCount;
    }

    public int getItemViewType(int position)
    {
        final int[] groupChild = mItemMapping.get(position);

        final int groupPosition = groupChild[0];
        final int childPosition = groupChild[1];

        boolean isGroup = childPosition == 0;
        if (isGroup)
        {
            return getGroupItemViewType(groupPosition);
        }
        else
        {
            return getChildItemViewType(groupPosition, childPosition-1);
        }
    }

    public int getGroupPosition(RecyclerView.ViewHolder holder)
    {
        // The holder must have a valid adapter position in the current mapping; a position outside
        // it makes get throw.
        final int adapterPosition = holder.getAdapterPosition();
        final int[] groupChild = mItemMapping.get(adapterPosition);

        return groupChild[0];
    }

    public int getChildPosition(RecyclerView.ViewHolder holder)
    {
        final int adapterPosition = holder.getAdapterPosition();
        final int[] groupChild = mItemMapping.get(adapterPosition);

        // A header holder gives -1 here, since its stored child index is 0.
        return groupChild[1] - 1;
    }

    public boolean isGroupHeader(int position)
    {
        final int[] groupChild = mItemMapping.get(position);
        return groupChild[1] == 0;
    }
}
