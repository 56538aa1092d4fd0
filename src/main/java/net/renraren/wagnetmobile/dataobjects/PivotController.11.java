package net.renraren.wagnetmobile.dataobjects;

import java.util.ArrayList;
import java.util.HashMap;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.unitTypeNumber;

public abstract class PivotController extends Unit
{
   public SpeedTable [] speedTables;

   public int activeSpeedTable;

   public EndgunTable [] endgunTables;
   public EndgunTable [] endgun2Tables;
   public EndgunTable [] endgun3Tables;
   public EndgunTable [] endgun4Tables;

   public boolean hasSpeedControl;
   public boolean hasEndgunControl;
   public boolean hasEndgun2Control;
   public boolean hasEndgun3Control;
   public boolean hasEndgun4Control;
   public boolean hasVRIis;
   public boolean hasVRIisGrid;
   public boolean hasZoneVRI;

   /**
    * Returns null when no table has the name. The loops do not stop at the first match, so when
    * names repeat, the last one in the array wins. The array for the requested type is read
    * without a null check, so it must already be set.
    */
   public PivotTable getTableOfTypeByName(pivotTableType type, String tableName, String serialNumber)
   {
      PivotTable toReturn = null;
      PivotTable thisTable = null;

      int ii;

      switch (type)
      {
      case PIVOT_TABLE_ENDGUN_2:
         //a Commander VP on the old API keeps these in its wide boundary tables

         if (isCommanderVP() && !((RenraRenApplication)context.getApplicationContext()).useNewAPI(unitType, -1))
         {
            CommanderVP p = ((CommanderVP)this);

            for (ii = 0; ii < p.wideBoundaryTables.length; ii++)
            {
                  thisTable = p.wideBoundaryTables[ii];

                  if (thisTable.name.equals(tableName))
                  {
                     toReturn = thisTable;
                  }
            }
         }
         else
         {
            for (ii = 0; ii < endgun2Tables.length; ii++)
            {
                  thisTable = endgun2Tables[ii];

                  if (thisTable.name.equals(tableName))
                  {
                     toReturn = thisTable;
                  }
            }
         }

         break;

      case PIVOT_TABLE_ENDGUN_3:
         for (ii = 0; ii < endgun3Tables.length; ii++)
         {
               thisTable = endgun3Tables[ii];

               if (thisTable.name.equals(tableName))
               {
                  toReturn = thisTable;
               }
         }

         break;

      case PIVOT_TABLE_ENDGUN_4:
         for (ii = 0; ii < endgun4Tables.length; ii++)
         {
               thisTable = endgun4Tables[ii];

               if (thisTable.name.equals(tableName))
               {
                  toReturn = thisTable;
               }
         }

         break;

      case PIVOT_TABLE_SPEED:
      case PIVOT_TABLE_SPEED_RATE:
      case PIVOT_TABLE_RATE:
      case PIVOT_TABLE_BASE_RATE:
      case PIVOT_TABLE_AUXILIARY:
      case PIVOT_TABLE_ZONE_VRI:
         for (ii = 0; ii < speedTables.length; ii++)
         {
               thisTable = speedTables[ii];

               if (thisTable.name.equals(tableName))
               {
                  toReturn = thisTable;
               }
         }

         break;

      case PIVOT_TABLE_ENDGUN:
         for (ii = 0; ii < endgunTables.length; ii++)
         {
               thisTable = endgunTables[ii];

               if (thisTable.name.equals(tableName))
               {
                  toReturn = thisTable;
               }
         }

         break;

      case PIVOT_TABLE_AUX_RELAY_1:

         // The cast relies on Icon Link units also being CommanderVP instances; any other unit
         // type leaves the result null.
         if (isCommanderVP() || isIconLink())
         {
            CommanderVP p = ((CommanderVP)this);

            for (ii = 0; ii < p.auxRelay1Tables.length; ii++)
            {
               thisTable = p.auxRelay1Tables[ii];

               if (thisTable.name.equals(tableName))
               {
                  toReturn = thisTable;
               }
            }
         }

         break;

      case PIVOT_TABLE_AUX_RELAY_2:

         if (isCommanderVP() || isIconLink())
         {
            CommanderVP p = ((CommanderVP)this);

            for (ii = 0; ii < p.auxRelay2Tables.length; ii++)
            {
               thisTable = p.auxRelay2Tables[ii];

               if (thisTable.name.equals(tableName))
               {
                  toReturn = thisTable;
               }
            }
         }

         break;

      case PIVOT_TABLE_VFD:
         // VFD tables are held per linked CropLink, keyed by serial number, not on this
         // controller.
         VFDTable[] vfdTables = getVFDTablesForCropLink(serialNumber);

         for (ii = 0; ii < vfdTables.length; ii++)
         {
            thisTable = vfdTables[ii];

            if (thisTable.name.equals(tableName))
            {
               toReturn = thisTable;
            }
         }

         break;

      default:
         break;
      }

      return toReturn;
   }

   /**
    * Passes a null serial number, so VFD lookups through this overload only find tables stored
    * under a null key.
    */
   public PivotTable getTableOfTypeByIndex(pivotTableType type, int index)
   {
      return getTableOfTypeByIndex(type, index, null);
   }
   /**
    * Same scan as the name lookup, but keyed on each table's index. A null array gives null
    * instead of a failure, and so does an index that is absent.
    */
   public PivotTable getTableOfTypeByIndex(pivotTableType type, int index, String serialNumber)
   {
      PivotTable toReturn = null;
      PivotTable thisTable = null;

      int ii;

      switch (type)
      {
      case PIVOT_TABLE_ENDGUN_2:
         //a Commander VP on the old API keeps these in its wide boundary tables

         if (isCommanderVP() && !((RenraRenApplication)context.getApplicationContext()).useNewAPI(unitType, -1))
         {
            CommanderVP p = ((CommanderVP)this);

            for (ii = 0; ii < p.wideBoundaryTables.length; ii++)
            {
                  thisTable = p.wideBoundaryTables[ii];

                  if (thisTable.index == index)
                  {
                     toReturn = thisTable;
                  }
            }
         }
         else
         {
            if (endgun2Tables != null)
            {
               for (ii = 0; ii < endgun2Tables.length; ii++)
               {
                     thisTable = endgun2Tables[ii];

                     if (thisTable.index == index)
                     {
                        toReturn = thisTable;
                     }
               }
            }

         }

         break;

      case PIVOT_TABLE_ENDGUN_3:
         if (endgun3Tables != null)
         {
            for (ii = 0; ii < endgun3Tables.length; ii++)
            {
               thisTable = endgun3Tables[ii];

               if (thisTable.index == index)
               {
                  toReturn = thisTable;
               }
            }
         }

         break;

      case PIVOT_TABLE_ENDGUN_4:
         if (endgun4Tables != null)
         {
            for (ii = 0; ii < endgun4Tables.length; ii++)
            {
               thisTable = endgun4Tables[ii];

               if (thisTable.index == index)
               {
                  toReturn = thisTable;
               }
            }
         }

         break;

      case PIVOT_TABLE_SPEED:
      case PIVOT_TABLE_SPEED_RATE:
      case PIVOT_TABLE_RATE:
      case PIVOT_TABLE_BASE_RATE:
      case PIVOT_TABLE_AUXILIARY:
      case PIVOT_TABLE_ZONE_VRI:
         if (speedTables != null)
         {
            for (ii = 0; ii < speedTables.length; ii++)
            {
                  thisTable = speedTables[ii];

                  if (thisTable.index == index)
                  {
                     toReturn = thisTable;
                  }
            }
         }

         break;

      case PIVOT_TABLE_ENDGUN:
         if (endgunTables != null)
         {
            for (ii = 0; ii < endgunTables.length; ii++)
            {
                  thisTable = endgunTables[ii];

                  if (thisTable.index == index)
                  {
                     toReturn = thisTable;
                  }
            }
         }

         break;

      case PIVOT_TABLE_AUX_RELAY_1:

         if (isCommanderVP() || isIconLink())
         {
            CommanderVP p = ((CommanderVP)this);

            if (p.auxRelay1Tables != null)
            {
               for (ii = 0; ii < p.auxRelay1Tables.length; ii++)
               {
                  thisTable = p.auxRelay1Tables[ii];

                  if (thisTable.index == index)
                  {
                     toReturn = thisTable;
                  }
               }
            }
         }

         break;

      case PIVOT_TABLE_AUX_RELAY_2:

         if (isCommanderVP() || isIconLink())
         {
            CommanderVP p = ((CommanderVP)this);

            if (p.auxRelay2Tables != null)
            {
               for (ii = 0; ii < p.auxRelay2Tables.length; ii++)
               {
                  thisTable = p.auxRelay2Tables[ii];

                  if (thisTable.index == index)
                  {
                     toReturn = thisTable;
                  }
               }
            }
         }

         break;

      case PIVOT_TABLE_VFD:
         VFDTable[] vfdTables = getVFDTablesForCropLink(serialNumber);

         if (vfdTables != null)
         {
            for (ii = 0; ii < vfdTables.length; ii++)
            {
               thisTable = vfdTables[ii];

               if (thisTable.index == index)
               {
                  toReturn = thisTable;
               }
            }
         }
         break;

      default:
         break;
      }

      return toReturn;
   }

   /**
    * Grid machines keep this table at index 11, and all others at index 6. Returns null if
    * speedTables has no entry with that index.
    */
   public SpeedTable getForwardFlatRateTable()
   {
      SpeedTable result;

      if (hasVRIisGrid)
         result = (SpeedTable)getTableOfTypeByIndex(pivotTableType.PIVOT_TABLE_SPEED, 11);
      else
         result = (SpeedTable)getTableOfTypeByIndex(pivotTableType.PIVOT_TABLE_SPEED, 6);

      return result;
   }

   /**
    * Grid machines use index 13, and all others use index 8.
    */
   public SpeedTable getReverseFlatRateTable()
   {
      SpeedTable result;

      if (hasVRIisGrid)
         result = (SpeedTable)getTableOfTypeByIndex(pivotTableType.PIVOT_TABLE_SPEED, 13);
      else
         result = (SpeedTable)getTableOfTypeByIndex(pivotTableType.PIVOT_TABLE_SPEED, 8);

      return result;
   }

   /**
    * Returns null if there are no linked CropLinks, the serial is not linked, or either the "vfd"
    * entry or the "vfdTables" entry is missing. Callers must handle null.
    */
   public VFDTable[] getVFDTablesForCropLink(String serialNumber)
   {
      VFDTable[] toReturn = null;

      if (linkedCLs != null && linkedCLs.containsKey(serialNumber))
      {
         HashMap<String,Object> CL = (HashMap<String,Object>)linkedCLs.get(serialNumber);

         if (CL.containsKey("vfd"))
         {
            HashMap<String,Object> vfdData = (HashMap<String,Object>)CL.get("vfd");

            if (vfdData.containsKey("vfdTables"))
            {
               toReturn = (VFDTable[])vfdData.get("vfdTables");
            }
         }
      }

      return toReturn;
   }

   /**
    * Writes only into an existing "vfd" map and never creates one. An unknown serial, or a
    * CropLink without "vfd" data, makes this a silent no-op.
    */
   public void setVFDTablesForCropLink(VFDTable[] vfdTables, String serialNumber)
   {
      if (linkedCLs != null && linkedCLs.containsKey(serialNumber))
      {
         HashMap<String,Object> CL = (HashMap<String,Object>)linkedCLs.get(serialNumber);

         if (CL.containsKey("vfd"))
         {
            HashMap<String,Object> vfdData = (HashMap<String,Object>)CL.get("vfd");
            // The array is stored by reference, so a later get returns this same array object.
            vfdData.put("vfdTables", vfdTables);
         }
      }
   }

   /**
    * These are fixed counts per unit type, not the lengths of the stored arrays. VFD always
    * reports 3. PIVOT_TABLE_ZONE_VRI has no case here, so it counts 0, even though the lookups
    * search speedTables for it. A null type throws in the switch.
    */
   public int getNumTablesOfType(pivotTableType type)
   {
      int toReturn = 0;

      switch (type)
      {
      case PIVOT_TABLE_ENDGUN_2:
         // Field Commander and Precision Link units get a second endgun but not a third or fourth.
         if (isFieldCommander() || isCommanderVP() || isIconLink() || isPrecisionLink()) { return 3; }
         else { return 0; }

      case PIVOT_TABLE_ENDGUN_3:
         if (isCommanderVP() || isIconLink()) { return 3; }
         else { return 0; }

      case PIVOT_TABLE_ENDGUN_4:
         if (isCommanderVP() || isIconLink()) { return 3; }
         else { return 0; }

      case PIVOT_TABLE_SPEED:
      case PIVOT_TABLE_SPEED_RATE:
      case PIVOT_TABLE_RATE:
      case PIVOT_TABLE_BASE_RATE:
         if (isPivotPoint() || isFieldCommander()) { return 3; }
         else { return 0; }

      case PIVOT_TABLE_ENDGUN:
         if (!isTrackerSP()) { return 3; }
         else { return 0; }

      case PIVOT_TABLE_AUXILIARY:
         if (isPrecisionLink()) { return 2; }
         else { return 0; }

      case PIVOT_TABLE_AUX_RELAY_1:
         if (isCommanderVP() || isIconLink()) { return 3; }
         else { return 0; }

      case PIVOT_TABLE_AUX_RELAY_2:
         if (isCommanderVP() || isIconLink()) { return 3; }
         else { return 0; }

      case PIVOT_TABLE_VFD:
         toReturn = 3;
         break;

      default:
         toReturn = 0;
      }

      return toReturn;

   }

   /**
    * Order matters here. Tracker SP gets 5 whatever its flags say, and zone VRI or VRI-IS wins
    * over the grid flag, so a unit with both flags set reports 5, not 10.
    */
   public int getNumVRITables()
   {
      int toReturn = 0;

      if (isTrackerSP())
      {
         toReturn = 5;
      }
      else if (hasZoneVRI || hasVRIis) //zone VRI and VRI-IS machines have 5 tables
      {
         toReturn = 5;
      }
      else if (hasVRIisGrid)  // VRI-IS grid panels have 10 tables
      {
         toReturn = 10;
      }
      else
      {
         toReturn = 9;
      }

      return toReturn;
   }

   /**
    * Non-grid machines count both the low indexes 6 to 9 and the high indexes 11 to 14 as flat
    * rate. Grid machines count only 11 to 14. Index 10 is never flat rate.
    */
   public boolean isFlatRateSelected()
   {
      boolean toReturn = false;

      boolean flatF, flatR, prateFlatF, prateFlatR;

      flatF = (activeSpeedTable == 6 || activeSpeedTable == 8);
      flatR = (activeSpeedTable == 7 || activeSpeedTable == 9);
      prateFlatF = (activeSpeedTable == 11 || activeSpeedTable == 13);
      prateFlatR = (activeSpeedTable == 12 || activeSpeedTable == 14);

      if (!hasVRIisGrid)
      {
         if (flatF || flatR || prateFlatF || prateFlatR)
         {
            toReturn = true;
         }
      }
      else // VRI-IS grid machines only use the higher table indexes
      {
         if (prateFlatF || prateFlatR)
         {
            toReturn = true;
         }
      }

      return toReturn;
   }

   /**
    * The checks run in order. Icon Link units and any unrecognised unit get the Commander VP size,
    * so a new unit type needs its own branch before the fallback.
    */
   public int getSpeedTableSize()
   {
      int toReturn = 0;

      if (isPivotPoint())
      {
         toReturn = RenraRenApplication.PIVOT_POINT_REGULAR_SPEED_TABLE_SIZE;
      }
      else if (isFieldCommander())
      {
         toReturn = RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE;
      }
      else if (isPrecisionLink())
      {
         toReturn = RenraRenApplication.PRECISION_LINK_BIG_SPEED_TABLE_SIZE;
      }
      else if (isTrackerSP())
      {
         toReturn = RenraRenApplication.TRACKER_SP_BIG_SPEED_TABLE_SIZE;
      }
      else if (isCommanderVP())
      {
         toReturn = RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;
      }
      else if (isIconLink())
      {
         toReturn = RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;
      }

      else //unknown unit
      {
         toReturn = RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;
      }

      return toReturn;
   }

   /**
    * Tracker SP is the only branch that returns 0. Unrecognised units fall back to the Commander
    * VP size.
    */
   public int getEndgunTableSize()
   {
      int toReturn = 0;

      if (isPivotPoint())
      {
         toReturn = RenraRenApplication.PIVOT_POINT_ENDGUN_TABLE_SIZE;
      }
      else if (isFieldCommander())
      {
         toReturn = RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE;
      }
      else if (isPrecisionLink())
      {
         toReturn = RenraRenApplication.PRECISION_LINK_ENDGUN_TABLE_SIZE;
      }
      else if (isTrackerSP())
      {
         toReturn = 0; //tracker has no endgun tables
      }
      else if (isCommanderVP())
      {
         toReturn = RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;
      }
      else if (isIconLink())
      {
         toReturn = RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;
      }

      else //unknown unit
      {
         toReturn = RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;
      }

      return toReturn;
   }

   /**
    * Types without a case, such as PIVOT_TABLE_ZONE_VRI, and PIVOT_TABLE_VFD give an empty list,
    * never null.
    */
   public ArrayList<String> getTableNameArray(pivotTableType ttype)
   {
      ArrayList<String> returnValue = new ArrayList<>();

      int ii;

      switch (ttype)
      {

      // Auxiliary and speed-family tables share speedTables and are told apart only by each
      // table's own type field.
      case PIVOT_TABLE_AUXILIARY:
         for (ii = 0; ii < speedTables.length; ii++)
            if (speedTables[ii].type == pivotTableType.PIVOT_TABLE_AUXILIARY)
               returnValue.add(speedTables[ii].name);

         break;

      case PIVOT_TABLE_SPEED:
      case PIVOT_TABLE_RATE:
      case PIVOT_TABLE_SPEED_RATE:
      case PIVOT_TABLE_BASE_RATE:
         // All four speed-family types return the same list: every non-auxiliary table.
         for (ii = 0; ii < speedTables.length; ii++)
            if (speedTables[ii].type != pivotTableType.PIVOT_TABLE_AUXILIARY)
               returnValue.add(speedTables[ii].name);

         break;

      case PIVOT_TABLE_ENDGUN:
         for (ii = 0; ii < endgunTables.length; ii++)
            returnValue.add(endgunTables[ii].name);

         break;

      case PIVOT_TABLE_VFD:
         break;

      case PIVOT_TABLE_ENDGUN_2:
         //a Commander VP on the old API keeps these in its wide boundary tables

         if (isCommanderVP() && !((RenraRenApplication)context.getApplicationContext()).useNewAPI(unitType, -1))
         {
            CommanderVP p = (CommanderVP)this;

            for (ii = 0; ii < p.wideBoundaryTables.length; ii++)
            {
               returnValue.add(p.wideBoundaryTables[ii].name);
            }
         }
         else
         {
            for (ii = 0; ii < endgun2Tables.length; ii++)
            {
               returnValue.add(endgun2Tables[ii].name);
            }
         }

         break;

      case PIVOT_TABLE_ENDGUN_3:
         for (ii = 0; ii < endgun3Tables.length; ii++)
            returnValue.add(endgun3Tables[ii].name);

         break;

      case PIVOT_TABLE_ENDGUN_4:
         for (ii = 0; ii < endgun4Tables.length; ii++)
            returnValue.add(endgun4Tables[ii].name);

         break;

      case PIVOT_TABLE_AUX_RELAY_1:
         if (isCommanderVP() || isIconLink())
         {
            CommanderVP p = (CommanderVP)this;

            for (ii = 0; ii < p.auxRelay1Tables.length; ii++)
               returnValue.add(p.auxRelay1Tables[ii].name);
         }

         break;

      case PIVOT_TABLE_AUX_RELAY_2:
         if (isCommanderVP() || isIconLink())
         {
            CommanderVP p = (CommanderVP)this;

            for (ii = 0; ii < p.auxRelay2Tables.length; ii++)
               returnValue.add(p.auxRelay2Tables[ii].name);
         }

         break;
      }

      return returnValue;
   }

   /**
    * The list follows the fixed order in which the types are checked here. Aux relay types are
    * added only for Commander VP and Icon Link unit types, which are also cast to CommanderVP.
    */
   public ArrayList<pivotTableType> getTableTypeArray()
   {
      ArrayList<pivotTableType> returnValue = new ArrayList<>();

      if (hasSpeedControl)    { returnValue.add(pivotTableType.PIVOT_TABLE_SPEED);     }
      if (hasEndgunControl)   { returnValue.add(pivotTableType.PIVOT_TABLE_ENDGUN);    }
      if (hasEndgun2Control)  { returnValue.add(pivotTableType.PIVOT_TABLE_ENDGUN_2);  }
      if (hasEndgun3Control)  { returnValue.add(pivotTableType.PIVOT_TABLE_ENDGUN_3);  }
      if (hasEndgun4Control)  { returnValue.add(pivotTableType.PIVOT_TABLE_ENDGUN_4);  }
      if (unitType == unitTypeNumber.PRECISION_LINK_UNIT_TYPE)
         returnValue.add(pivotTableType.PIVOT_TABLE_AUXILIARY);

      if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE)
      {
         CommanderVP p = (CommanderVP)this;

         if (p.hasAuxRelay1Control)
            returnValue.add(pivotTableType.PIVOT_TABLE_AUX_RELAY_1);

         if (p.hasAuxRelay2Control)
            returnValue.add(pivotTableType.PIVOT_TABLE_AUX_RELAY_2);
      }

      return returnValue;
   }

   /**
    * Grows the array only once, and only for a Field Commander, then replaces every entry whose
    * index equals the incoming table's index. If no entry has that index, the table is dropped and
    * nothing is stored.
    */
   public void updateSpeedTableArray(SpeedTable thisTable)
   {
      // Grow a Field Commander's speed table array to 15 entries when a table with index 10 or more arrives

      if (isFieldCommander() && thisTable.index >= 10 && speedTables.length < 15)
      {
         SpeedTable[] tempTableArray = new SpeedTable[15];

         for (int ii = 0; ii < speedTables.length; ii++)
         {
            tempTableArray[ii] = speedTables[ii];
         }

         // Init the new tables (6-14) with the size and index

         for (int ii = 6; ii < 15; ii++)
         {
            // Slots 6 to 14 are always rebuilt, so an entry that was copied into one of those
            // slots is replaced. The third argument runs (6-5)*10 = 10 up to (14-5)*10 = 90.
            SpeedTable tempSpTable = new SpeedTable(context, RenraRenApplication.FIELD_COMMANDER_BIG_SPEED_TABLE_SIZE, (ii - 5) * 10);
            tempSpTable.type = pivotTableType.PIVOT_TABLE_SPEED;
            tempTableArray[ii] = tempSpTable;
         }

         speedTables = tempTableArray;
      }

      // The loop does not stop at the first match, so every slot with this index receives the same
      // table object.
      for (int ii = 0; ii < speedTables.length; ii++)
      {
         if (thisTable.index == speedTables[ii].index)
         {
            speedTables[ii] = thisTable;
         }
      }
   }

   /**
    * Replaces every entry whose index matches. The array never grows, so a table with an index
    * that is not present is dropped.
    */
   public void updateEndgunTableArray(EndgunTable thisTable)
   {
      // endgunTables must be non-null here.
      for (int ii = 0; ii < endgunTables.length; ii++)
      {
         if (thisTable.index == endgunTables[ii].index)
         {
            endgunTables[ii] = thisTable;
         }
      }
   }
}
