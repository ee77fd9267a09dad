/*
 * Two public lists of member changes, one for additions and one for removals, each starting empty.
 */
package com.pelberen.sdk.models.contacts;

import java.util.ArrayList;
import java.util.List;

public class GroupMembers
{
    public List<AddGroupMember> add = new ArrayList<>();
    public List<RemoveGroupMember> remove = new ArrayList<>();
}
