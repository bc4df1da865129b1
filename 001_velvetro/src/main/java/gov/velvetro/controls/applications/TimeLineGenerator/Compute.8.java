package gov.velvetro.controls.applications.TimeLineGenerator;

public class Compute
{
/**
 * One event sent to destination_index on Nrepetitions consecutive ticks, starting delta_ticks
 * after each placement of its module.
 */
public static class FE_PLAYED_ELEMENT_S
{
    short      destination_index = 0;
    short      event = 0;
    short      []state = new short[16];
    short      delta_ticks = 0;
    short      Nrepetitions = 0;
    int expand( short []data, int off )
    {
        return off;
    }
    int getLength()
    {
        return 6;
    }
    short []compress()
    {
        short []data = new short[getLength()];
        return data;
    }
}

public static class FE_PLAYED_MODULE_S
{
    short                       id = 0;
    short                       state = 0;
    short                       width = 0;
    short                       is_ntf_on = 0;
    short                       []unused_shorts = new short[4];
    short                       Nplacements = 0;
    short                       Nelements = 0;
    short                       []placement = null;
    FE_PLAYED_ELEMENT_S         []element = null;
    int expand( short []data, int off )
    {
        return off;
    }
    int getLength()
    {
        return 6;
    }
    short []compress()
    {
        short []data = new short[getLength()];
        return data;
    }
}

public static class FE_PLAYED_TIMELINE_S
{
    short                   status = 0;
    short                   id = 0;
    short                   state = 0;
    short                   length_of_supercycle = 0;
    short                   switching_length_of_supercycle = 0;
    short                   Nrepetitions = 0;
    short                   []unused_shorts = new short[4];
    short                   Nmodules = 0;
    /**
     * Fixed capacity of 256 modules, which expand_outer_buffer keeps to.
     */
    FE_PLAYED_MODULE_S      []module = new FE_PLAYED_MODULE_S[256];
    int expand( short []data, int off )
    {
        return off;
    }
    int getLength()
    {
        return 6;
    }
    short []compress()
    {
        short []data = new short[getLength()];
        return data;
    }
}

public static class FE_RESOLVED_TIMELINE_S
{
    int getLength()
    {
        return 6;
    }
    short                   status = 0;
    short                   id = 0;
    short                   state = 0;
    short                   start_of_supercycle = 0;
    short                   length_of_supercycle = 0;
    short                   switching_length_of_supercycle = 0;
    short                   max_length_of_supercycle = 0;
    short                   []unused_shorts = new short[4];
    short                   Nmodules = 0;
    FE_RESOLVED_MODULE_S    []module = new FE_RESOLVED_MODULE_S[32];
    int expand( short []data, int off )
    {
        return off;
    }
    short []compress()
    {
        short []data = new short[getLength()];
        return data;
    }
}

FE_PLAYING_PARAMETERS_S gPlayingParameters = null;
FE_GLOBAL_PARAMETERS_S gGlobalParameters = null;
FE_RAMP_SETTING_S []gRampSetting = null;
short      []gBnBPlacement = null;
short      []gLocation = null;
short      []gPlacement = null;
short      []gAvailable = null;
short      []gPlaced = null;
short      []gAvailableBoone = null;
short      []gPlacedBoone = null;
short      []gIsBoonePlaced = null;
short      []gBoone = null;
short      []gBoonePlacement = null;
short      []gBoonePrePlacement = null;
short      []gBooneFound = null;
short      []gBooneBsFound = null;

short      []gAvailableStudy = null;
short      []gPlacedStudy = null;
short      []gIsStudyPlaced = null;
short      []gStudy = null;
short      []gStudyPrePlacement = null;
short      []gStudyPlacement = null;
short      []gStudyFound = null;
short      []gStudyBsFound = null;
short      []gBoosterPlacement = null;
short      []gPrepulsePlacement = null;

/**
 * Returns 1 and marks index as a BnB tick when no window around it exceeds its allowed count, else
 * returns 0.
 */
short valid_window( short index, short supercycle_length )
{
    short valid = 1;
    short [] bnb_data = gBnBPlacement;
    short min_data = gGlobalParameters.usms_update_rate[28];
    short max_data = gGlobalParameters.usms_update_rate[29];
    short min_tunes = gGlobalParameters.usms_update_rate[30];
    short max_tunes = gGlobalParameters.usms_update_rate[31];
    // A minimum of 15 or less is raised to 15; a maximum of 15 or less is replaced by 90.
    min_tunes = min_tunes <= 15 ? 15: min_tunes;
    max_tunes = max_tunes <= 15 ? 90: max_tunes;
    short mask = (short)gPlayingParameters.boone_tag;
    mask &= 0x7F;
    // The rate grows linearly from min_data at a window of min_tunes ticks to max_data at
    // max_tunes ticks. With 300, 1200, 15 and 90 the scaler is 900/75 = 12.
    float scaler = (float)(short)(max_data-min_data)/(short)(max_tunes-min_tunes);
    for( short window = min_tunes; window <= max_tunes; ++window )
    {
        // Allowed BnB ticks in a window are the interpolated rate times the window length over
        // 1500, truncated. With 300, 1200, 15 and 90, a 50 tick window gives (300 + 12*35) * 50 /
        // 1500 = 24, and a 15 tick window gives 3.
        short allowed = (short)((float)((short)(min_data + scaler * (window-min_tunes)) * window) / 1500.0);
        // Every shift of the window that still covers index is checked, so index may sit at any
        // position inside it.
        for( short present = 0; present <= window; ++present )
        {
            // Starts at 1 to count the candidate tick at index itself.
            short counts = 1;
            short slot = 0;
            for( short delta = 0; delta <= window; ++delta )
            {
                slot = (short)(index + delta - present);
                // Wraps at most once, so index must lie inside the supercycle and the window must
                // be shorter than it.
                slot = slot < 0 ? (short)(slot + supercycle_length) : slot;
                slot = slot >= supercycle_length ? (short)(slot - supercycle_length) : slot;
                counts = bnb_data[slot] != 0 ? (short)(counts + 1) : counts;
                if( counts > allowed )
                {
                    valid = 0;
                    System.out.println("UNABLE TO PLACE BNB AT "+index+" BECAUSE(WINDOW,COUNT) "+window+" : "+counts+" : "+allowed+" : "+slot);
                    return valid;
                }        
            }
        }
    }
            
    // Only a candidate that passes every window is marked, so later calls count it. A failure
    // returns before anything is written.
    gBnBPlacement[index] = 29;
    
    return valid;
}

void init_bnb( FE_BUFFER_S work )
{
    FE_PLAYED_TIMELINE_S p = work.played_timeline;
    if( p == null )
        return;

    // setup_globals must have allocated the 8192 entry table first. A missing played timeline
    // leaves the table unchanged.
    for( short blknr = 0; blknr < 8192; ++blknr )
        gBnBPlacement[blknr] = 0;

    for( short module = 0; module < p.Nmodules; ++module )
    {
        FE_PLAYED_MODULE_S m = p.module[module];
        for( short element = 0; element < m.Nelements; ++element )
        {
            FE_PLAYED_ELEMENT_S e = m.element[element];
            short event = e.event;
            for( short  placement= 0; event == 29 && placement < m.Nplacements; ++placement )
                for( short repetitions = 0; repetitions < e.Nrepetitions; ++repetitions )
                {
                    // Each repetition of an event 29 element marks one tick: placement plus
                    // delta_ticks plus repetition.
                    short block = (short)(m.placement[placement] + e.delta_ticks + repetitions);
                    gBnBPlacement[block] = 29;
                }
        }
    }
}

short get_closest_ntf_index( short data )
{
    boolean found = false;
    short closest = 0;
    short index = 0;
    // Expects the first column of ntf_param to ascend. If no pair brackets data, the loop ends at
    // Nntfparameters - 1, or at 0 when there are fewer than two rows.
    for( index = 0; !found && index < gGlobalParameters.Nntfparameters-1; ++index )
    {
        int line1 = gGlobalParameters.ntf_param[index][0];
        int line2 = gGlobalParameters.ntf_param[index+1][0];
        if( data >= line1 && data <= line2 )
        {
            found = true;
            // Ties go to the lower index. Between 10 and 20, data 15 picks index and 16 picks
            // index + 1.
            closest = (short)(line2 - data < data - line1 ? index+1 : index);
        }
    }
    return found == true ? closest : index;
}

void setup_globals()
{
    short bnb_size = 2 * 4096;
    short size = 4096;
    
    // The booster and prepulse tables are reallocated, and so cleared, on every call. The rest are
    // allocated once, guarded by gLocation.
    gBoosterPlacement = new short[size];
    gPrepulsePlacement = new short[size];
    
    if( gLocation != null )
        return;

    // The BnB and location tables span 8192 ticks, twice the others.
    gBnBPlacement = new short[bnb_size];
    gLocation = new short[bnb_size];
    
    gPlacement = new short[size];    
    gAvailable = new short[size];
    gPlaced = new short[size];
    
    gAvailableBoone = new short[size];
    gPlacedBoone = new short[size];
    gIsBoonePlaced = new short[size];
    gBoone = new short[size];
    gBoonePrePlacement = new short[size];
    gBoonePlacement = new short[size];
    gBooneFound = new short[size];
    gBooneBsFound = new short[size];
    gAvailableStudy = new short[size];
    gPlacedStudy = new short[size];
    gIsStudyPlaced = new short[size];
    gStudy = new short[size];
    gStudyPrePlacement = new short[size];
    gStudyPlacement = new short[size];
    gStudyFound = new short[size];
    gStudyBsFound = new short[size];
}


short count_module_events( short supercycle_length, FE_BUFFER_S work, short module, short detector, short event )
{
    short counts = 0;
    FE_PLAYED_TIMELINE_S p = work.played_timeline;
    FE_PLAYED_MODULE_S m = p.module[module];
    for( short element = 0; element < m.Nelements; ++element )
    {
        short it = m.element[element].destination_index;
        short et = m.element[element].event;
        short ne = m.element[element].Nrepetitions;
        // Event 0 matches any event at the detector. Each match adds its repetition count.
        boolean y = ((event != 0 && detector == it && event == et) || (event == 0 && detector == it)) ? true : false;
        counts += y==true ? ne : 0;
    }
    
    return counts;
}

short count_events( short supercycle_length, FE_BUFFER_S work, short detector, short event )
{
    short counts = 0;
    FE_PLAYED_TIMELINE_S p = work.played_timeline;
    for( short module = 0; module < p.Nmodules; ++module )
    {
        // Every placement of a module plays all its events again.
        counts += p.module[module].Nplacements * count_module_events( supercycle_length, work, module, detector, event );
    }
    return counts;
}

short estimate_events( FE_BUFFER_S work, short detector, short event )
{
    short counts = 0;
    FE_RESOLVED_TIMELINE_S p = work.resolved_timeline;
    for( short module = 0; module < p.Nmodules; ++module )
        counts += p.module[module].Nrepetitions * estimate_module_events( work, module, detector, event );

    return counts;
}

short estimate_module_events( FE_BUFFER_S work, short module, short detector, short event )
{
    short counts = 0;
    FE_RESOLVED_TIMELINE_S p = work.resolved_timeline;
    FE_RESOLVED_MODULE_S m = p.module[module];
    for( short element = 0; element < m.Nelements; ++element )
    {
        short it = m.element[element].destination_index;
        short et = m.element[element].event;
        short ne = m.element[element].Nrepetitions;
        boolean y = ((event != 0 && detector == it && event == et) || (event == 0 && detector == it)) ? true : false;
        counts += y==true ? ne : 0;
    }
    
    return counts;
}

short get_attribute_source( FE_SAVED_MODULE_S p, short attribut_id, short ndx )
{
    boolean found = false;
    short source = 0;
    for( short attribute = 0; !found && attribute < p.Nattributes; ++attribute )
    {
        // Ids up to 14 match on id alone, and ids from 16 must also match the element index, so id
        // 15 never matches. The first match wins, and 0 is returned when none does.
        found = (attribut_id <= 14 && p.attribute[attribute].id  == attribut_id) ||
            (attribut_id >= 16 && p.attribute[attribute].id  == attribut_id && p.attribute[attribute].element_index == ndx);
        source = found == true ? p.attribute[attribute].source : source;
    }
    return source;
}

short get_ramp_length( short event )
{
    short length = 1;
    boolean found = false;
    // Only the first 64 ramp settings are searched. An event without one gets length 1.
    for( int idx = 0; idx < 64 && !found; ++idx )
    {
        found = gRampSetting[idx].event == event ? true : false;
        length = found == true ? gRampSetting[idx].length : length;
    }
    return length;
}

void expand_outer_buffer( FE_BUFFER_S outer, FE_BUFFER_S inner, short offset, short position, short insert )
{
    short Nouter = outer.played_timeline.Nmodules;
    short Ninner = inner.played_timeline.Nmodules;
    // without insert the first inner module takes the place of the module at position
    int replace = insert != 0 ? 0 : 1;
    // With ten outer modules, position 3, no insert and four inner modules, outer 4..9 move to
    // 7..12, the copies fill 3..6 and Nmodules becomes 13.
    short last = position;
    // The module array holds 256 entries, so only as many inner modules as still fit are copied.
    short Ncopies = (short)Math.min( Ninner, 256 - Nouter );
    
    // move the modules behind position out of the way
    for( short module = (short)(Nouter - 1); module > last; --module )
        outer.played_timeline.module[Ncopies + module - replace] = outer.played_timeline.module[module];
    
    for( short module = 0; module < Ncopies; ++module )
    {
        int target = position + module + 1 - replace;
        if( insert != 0 || module != 0 )
            outer.played_timeline.module[target] = new FE_PLAYED_MODULE_S();
        copy_played_module( inner.played_timeline.module[module], outer.played_timeline.module[target] );
        // Placements are shifted by offset into the outer timeline's ticks.
        for( short placement = 0; placement < outer.played_timeline.module[target].Nplacements; ++placement )
            outer.played_timeline.module[target].placement[placement] += offset;
    }
    outer.played_timeline.Nmodules += Ncopies - replace;
    outer.played_mod_index += Ncopies - replace;
    
    // Sized for both lists so every new inner device can be appended.
    short []devices = new short[outer.NactiveDevices + inner.NactiveDevices];
    for( int device = 0; device < outer.NactiveDevices; ++device )
        devices[device] = outer.is_active_device[device];
    outer.is_active_device = devices;
    
    // add the inner devices not yet known to the outer buffer
    for( short device = 0; device < inner.NactiveDevices; ++device )
    {
        boolean found = false;
        for( short known = 0; !found && known < outer.NactiveDevices; ++known )
            found = outer.is_active_device[known] == inner.is_active_device[device];
        if( !found )
        {
            outer.is_active_device[outer.NactiveDevices] = inner.is_active_device[device];
            outer.NactiveDevices++;
        }
    }
}

short get_selected_modules( short buffer_set, FE_BUFFER_S work, short count, short []selected )
{
    FE_RESOLVED_TIMELINE_S p = work.resolved_timeline;
    for( short module = 0; module < p.Nmodules; ++module )
    {
        FE_RESOLVED_MODULE_S m = p.module[module];
        if( m.is_inner_timeline != 0 )
            count = get_selected_modules( buffer_set, get_buffer( buffer_set, get_inner_index( buffer_set, m.id ) ), count, selected );
        else
            selected[count++] = m.is_selected == 1 && m.un_selectable == 0 ? (short)1 : (short)0;
    }
    return count;
}

void order_module_placement( short supercycle_length, FE_BUFFER_S work, short []Nordered, short []order, short []start )
{
    FE_PLAYED_TIMELINE_S p = work.played_timeline;
    short Nplaced = 0;
    for( short module = 0; module < p.Nmodules; ++module )
        for( short placement = 0; placement < p.module[module].Nplacements; ++placement )
        {
            order[2*Nplaced+0] = module;
            order[2*Nplaced+1] = placement;
            // The sort key is the tick of the module's first beam event, not the placement start.
            start[Nplaced] = (short)(p.module[module].placement[placement] + find_first_event( p.module[module] ));
            Nplaced = (short)((Nplaced + 1) % 4096);
        }
    
    // sort the placements by their first event
    for( short i = 0; i < Nplaced - 1; ++i )
        for( short j = (short)(i + 1); j < Nplaced; ++j )
            if( start[j] < start[i] )
            {
                switch_data( order, (short)(2*j+0), (short)(2*i+0) );
                switch_data( order, (short)(2*j+1), (short)(2*i+1) );
                switch_data( start, j, i );
            }
    
    // After sorting, start is overwritten with the placement tick itself.
    for( short i = 0; i < Nplaced; ++i )
    {
        short module = order[2*i+0];
        short placement = order[2*i+1];
        start[i] = p.module[module].placement[placement];
    }
    
    // drop placements whose module has no events at destinations 0, 1, 2 or 11
    short Nkept = 0;
    for( short i = 0; i < Nplaced; ++i )
    {
        short module = order[2*i+0];
        short primary = count_module_events( supercycle_length, work, module, (short)0, (short)0 );
        short secondary = (short)(count_module_events( supercycle_length, work, module, (short)1, (short)0 )
            + count_module_events( supercycle_length, work, module, (short)2, (short)0 )
            + count_module_events( supercycle_length, work, module, (short)11, (short)0 ));
        if( primary > 0 || secondary > 0 )
        {
            order[2*Nkept+0] = order[2*i+0];
            order[2*Nkept+1] = order[2*i+1];
            start[Nkept] = start[i];
            Nkept++;
        }
    }
    Nordered[0] = Nkept;
}

short find_first_event( FE_PLAYED_MODULE_S m )
{
    short first = -1;
    short []ticks = { find_event( m, (short)0, (short)0, (short)18 ), find_event( m, (short)0, (short)1, (short)0 ),
                      find_event( m, (short)0, (short)2, (short)0 ), find_event( m, (short)0, (short)11, (short)0 ) };
    for( short i = 0; i < 4; ++i )
        if( ticks[i] >= 0 )
            first = first == -1 ? ticks[i] : (short)Math.min( first, ticks[i] );
    // The earliest of destination 0 event 18 and any event on destinations 1, 2 and 11. Returns 0
    // when the module has none of them.
    return (short)Math.max( first, 0 );
}

short is_valid_module( FE_PLAYED_MODULE_S m )
{
    short []ticks = { find_event( m, (short)0, (short)0, (short)18 ), find_event( m, (short)0, (short)1, (short)0 ),
                      find_event( m, (short)0, (short)2, (short)0 ), find_event( m, (short)0, (short)11, (short)0 ) };
    // Destination 11 alone does not make a module valid.
    return ticks[0] < 0 && ticks[1] < 0 && ticks[2] < 0 ? (short)0 : (short)1;
}

// tick of the given occurrence of the event, or of the last one found; -1 if there is none
short find_event( FE_PLAYED_MODULE_S m, short occurrence, short detector, short event )
{
    boolean found = false;
    short counts = 0;
    short tick = -1;
    for( short element = 0; !found && element < m.Nelements; ++element )
    {
        short it = m.element[element].destination_index;
        short et = m.element[element].event;
        short dt = m.element[element].delta_ticks;
        short ne = m.element[element].Nrepetitions;
        for( short repetition = 0; !found && repetition < ne; ++repetition )
        {
            boolean y = (event != 0 && detector == it && event == et) || (event == 0 && detector == it);
            // Ticks are relative to the module start.
            tick = y ? (short)(dt + repetition) : tick;
            found = y && occurrence == counts;
            counts = y ? (short)(counts + 1) : counts;
        }
    }
    return tick;
}

void switch_data( short []data, short i, short j )
{
    short tmp = data[i];
    data[i] = data[j];
    data[j] = tmp;
}

// free space between this placement's last event and the next placement's first event
short get_available_boone( short supercycle_length, FE_BUFFER_S work, short index, short Nordered, short []order, short []start,
    short end_of_cycle, short []available, short []bnb_counts, short []event_counts, short []allowed )
{
    boolean is_last = index >= Nordered - 1;
    // The last placement wraps to the first; Nordered must be at least 1.
    short next = (short)((index + 1) % Nordered);
    short previous = (short)(index - 1);
    short []begin = { start[index], is_last ? end_of_cycle : start[next] };
    short []module = { order[2*index+0], order[2*next+0] };
    FE_PLAYED_MODULE_S []m = { work.played_timeline.module[module[0]], work.played_timeline.module[module[1]] };
    short []first = { find_first_event( m[0] ), find_first_event( m[1] ) };
    // Occurrence -1 never matches a count, so each find_event returns the tick of its last match.
    short []last = { (short)Math.max( find_event( m[0], (short)-1, (short)0, (short)18 ),
                     (short)Math.max( find_event( m[0], (short)-1, (short)1, (short)0 ),
                     (short)Math.max( find_event( m[0], (short)-1, (short)2, (short)0 ),
                                      find_event( m[0], (short)-1, (short)11, (short)0 ) ) ) ),
                     (short)Math.max( find_event( m[1], (short)-1, (short)0, (short)18 ),
                     (short)Math.max( find_event( m[1], (short)-1, (short)1, (short)0 ),
                     (short)Math.max( find_event( m[1], (short)-1, (short)2, (short)0 ),
                                      find_event( m[1], (short)-1, (short)11, (short)0 ) ) ) ) };
    short bnb_events = (short)(count_module_events( supercycle_length, work, module[0], (short)1, (short)29 )
        + count_module_events( supercycle_length, work, module[0], (short)2, (short)29 ));
    short tagged_events = (short)(count_module_events( supercycle_length, work, module[0], (short)1, (short)23 )
        + count_module_events( supercycle_length, work, module[0], (short)2, (short)23 ));
    // Counts every event on destinations 1 and 2 except those with event 17.
    short events = (short)(count_module_events( supercycle_length, work, module[0], (short)1, (short)0 )
        - count_module_events( supercycle_length, work, module[0], (short)1, (short)17 )
        + count_module_events( supercycle_length, work, module[0], (short)2, (short)0 )
        - count_module_events( supercycle_length, work, module[0], (short)2, (short)17 ));
    short bnb_enabled = (short)(gPlayingParameters.boone_tag & 0x1000);
    short tagged_enabled = (short)(gPlayingParameters.boone_tag & 0x2000);
    // A module is refused when it holds event 29 on destination 1 or 2 while bit 0x1000 of
    // boone_tag is clear, or event 23 while bit 0x2000 is clear.
    boolean is_allowed = !(bnb_enabled == 0 && bnb_events != 0 || tagged_enabled == 0 && tagged_events != 0);
    // Ticks from one past this placement's last event up to the next placement's first event. With
    // starts 100 and 150, a last event at 20 and a first event at 5, the space is 155 - 120 - 1 =
    // 34 and available begins at 121.
    short space = is_last ? (short)(end_of_cycle - begin[0] - last[0] - 1) : (short)(begin[1] + first[1] - begin[0] - last[0] - 1);
    // Modules with id -1 or -3 continue the running count of the previous index, so indices must
    // be filled in ascending order.
    boolean accumulate = previous >= 0 && (m[0].id == -1 || m[0].id == -3);
    if( space >= 0 )
        available[index] = (short)(begin[0] + last[0] + 1);
    else
    {
        // A negative space means the next placement does not follow this one, so the gap is
        // measured the other way, after the next placement's last event.
        space = (short)(begin[0] + first[0] - begin[1] - last[1] - 1);
        available[index] = (short)(begin[1] + last[1] + 1);
    }
    bnb_counts[index] = bnb_events;
    event_counts[index] = (short)(accumulate ? event_counts[previous] + events : events);
    allowed[index] = (short)(is_allowed ? 1 : 0);
    return space;
}

public static class FE_BUFFER_S
{
    FE_SAVED_TIMELINE_S         saved_timeline = null;
    FE_RESOLVED_TIMELINE_S      resolved_timeline = null;
    FE_PLAYED_TIMELINE_S        played_timeline = null;
    FE_PLACED_ELEMENT_S         placed_element[] = null;
    FE_SHIFT_DIAGNOSTICS_S      diagnostics[] = null;
    /**
     * After expand_outer_buffer the array can be longer than NactiveDevices. Only the first
     * NactiveDevices entries count.
     */
    short                       is_active_device[] = null;
    short                       NactiveDevices = 0;
    
    short                       diag_index = 0;
    short                       max_diag_index = 0;
    short                       Nelements = 0;
    short                       played_mod_index = 0;
    short                       cause_of_placement_failure = 0;
    short                       placement_failure_level[] = new short[2];
    short                       placement_failure_timeline[] = new short[2];
    short                       placement_failure_module[] = new short[2];
    short                       placement_failure_event[] = new short[2];
}

}
