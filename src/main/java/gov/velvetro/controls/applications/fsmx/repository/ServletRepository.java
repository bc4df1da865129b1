/*
 * Subclasses FsmRepository without adding members, exposing it under this package.
 */
package gov.velvetro.controls.applications.fsmx.repository;

import gov.velvetro.controls.applications.fsm.repository.FsmRepository;

public class ServletRepository extends FsmRepository
{
}
